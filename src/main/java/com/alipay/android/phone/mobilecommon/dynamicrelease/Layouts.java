package com.alipay.android.phone.mobilecommon.dynamicrelease;

/**
 * The bundle download page's layout resources.
 */
public final class Layouts {
    /**
     * Holds the R.layout entry of the same name.
     */
    public static final int activity_bundle_download = R.layout.activity_bundle_download;
}
