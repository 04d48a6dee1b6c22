package com.app.nanjing.metro.launcher.util;

/**
 * 常量:应用内 H5 页面地址(随应用打包的页面)。
 */
public class Constant {
    /** 功能介绍 */
    public static String primaryUrl = "file:///android_asset/h5/introduction.html";
    /** 用户协议 */
    public static String secondaryUrl = "file:///android_asset/h5/agreement.html";
    /** 使用帮助 */
    public static String tertiaryUrl = "file:///android_asset/h5/help.html";
}
