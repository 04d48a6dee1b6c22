package com.alipay.android.phone.mobilecommon.dynamicrelease;

/**
 * The bundle download page's drawable resources.
 */
public final class Drawables {
    /**
     * Each constant holds the R.drawable entry of the same name.
     */
    public static final int downloading = R.drawable.downloading;
    public static final int finish = R.drawable.finish;
}
