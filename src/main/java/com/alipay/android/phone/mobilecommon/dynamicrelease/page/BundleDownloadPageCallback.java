package com.alipay.android.phone.mobilecommon.dynamicrelease.page;

/**
 * The result of the bundle download page, called on a background thread: the bundles are
 * installed and the user went on, or the page ended with an error code and message.
 */
public interface BundleDownloadPageCallback {
    void onFinish();

    /**
     * Called in place of onFinish when the page ends without the bundles installed.
     */
    void onErrExit(int errCode, String errMsg);
}
