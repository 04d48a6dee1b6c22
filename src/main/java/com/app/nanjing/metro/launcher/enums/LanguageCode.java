/*
 * Integer language codes, 1 for Chinese and 2 for English; the default equals Chinese.
 */
package com.app.nanjing.metro.launcher.enums;

/**
 * 多语言
 */

public class LanguageCode {

    /**
     * 1 - 中文 2 - 英文
     */
    //默认值 1
    public final static int CHANGE_LANGUAGE_DEFAULT = 1;

    public final static int CHANGE_LANGUAGE_CHINA = 1;

    public final static int CHANGE_LANGUAGE_ENGLISH = 2;

}
