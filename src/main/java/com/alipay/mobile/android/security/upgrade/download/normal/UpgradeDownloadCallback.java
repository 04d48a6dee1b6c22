/*
 * Reports the life cycle of one UpgradeDownloadRequest. UpgradeExternalDownloadStatusReceiver
 * makes every call except onLoadNotificationConfig, and it drops the callback just before
 * onFinish, onFailed or onCancel.
 */
package com.alipay.mobile.android.security.upgrade.download.normal;

/**
 * 下载状态回调
 */
public interface UpgradeDownloadCallback {

    void onLoadNotificationConfig(UpgradeDownloadRequest request);

    void onProgress(UpgradeDownloadRequest request, int progress);

    void onPrepare(UpgradeDownloadRequest request);

    void onFinish(UpgradeDownloadRequest request, String savePath);

    void onFailed(UpgradeDownloadRequest request, int errorCode, String reason);

    void onCancel(UpgradeDownloadRequest request);
}
