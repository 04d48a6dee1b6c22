/*
 * Re-exports the bundle download page's view ids from this package's generated R class. Each
 * constant takes the value of the R.id field with the same name when the class loads.
 */
package com.alipay.android.phone.mobilecommon.dynamicrelease;

/**
 * The bundle download page's id resources.
 */
public final class Ids {
    public static final int img = R.id.img;
    public static final int title = R.id.title;
    public static final int progress = R.id.progress;
    public static final int subTitle = R.id.subTitle;
    public static final int mainButton = R.id.mainButton;
    public static final int skipButton = R.id.skipButton;
    public static final int cancelButton = R.id.cancelButton;
    public static final int downloadInfo = R.id.downloadInfo;
}
