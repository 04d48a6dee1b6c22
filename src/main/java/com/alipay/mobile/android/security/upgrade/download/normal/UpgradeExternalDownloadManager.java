/*
 * Abstract external service that starts, checks and cancels upgrade downloads, each identified by
 * its URL. addDownload takes the callback to report to.
 */
package com.alipay.mobile.android.security.upgrade.download.normal;

import com.alipay.mobile.framework.service.ext.ExternalService;

/**
 * 外部下载管理
 */
public abstract class UpgradeExternalDownloadManager extends ExternalService {

    public abstract void addDownload(UpgradeDownloadRequest downloadRequest, UpgradeDownloadCallback callback);

    public abstract boolean isDownloading(String url);

    public abstract void cancel(String url);
}
