/*
 * Sets the status bar colour and reads the system status bar height.
 */
package com.app.nanjing.metro.launcher.util;

import android.app.Activity;
import android.content.Context;

/**
 * 状态栏颜色与高度。
 */
public class StatusBarUtil {

    /**
     * 设置状态栏颜色,参数为颜色资源 id。
     */
    public static void setColor(Activity activity, int colorResId) {
        // Window.setStatusBarColor exists from API 21; the resource id is resolved to a colour
        // value first.
        activity.getWindow().setStatusBarColor(activity.getResources().getColor(colorResId));
    }

    /**
     * 状态栏高度(px),取不到时为 0。
     */
    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's own dimension by name in the "android" package; a result of 0
        // means not found.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
