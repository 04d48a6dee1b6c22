/*
 * Stand-in for the dynamic-release engine's constants (outside code that can't be had).
 */
package com.alipay.android.phone.mobilecommon.dynamicrelease;

public class DRConstants {
    public static final String BUNDLE_INSTALL_KEY = "bundle_install_result";
    public static final String BUNDLE_INSTALL_RESULT_SUCCESS = "success";
    public static final String BUNDLE_INSTALL_RESULT_FAIL = "fail";
    public static final int BUNDLE_SUCCESS = 0;
    public static final int BUNDLE_DOWNLOADEND = 100;
    public static final int BUNDLE_INSTALL_INTERRUPT = 101;
    public static final int BUNDLE_NOT_FOUND = 102;
}
