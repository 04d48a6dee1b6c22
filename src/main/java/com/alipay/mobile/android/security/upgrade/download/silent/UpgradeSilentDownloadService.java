/*
 * Declares an abstract external service for silent downloads, identified by a business id together
 * with a URL. A nested callback interface reports each download's start, progress, completion,
 * failure and cancellation, passing the transport Request and, where relevant, the Response or
 * error details.
 */
package com.alipay.mobile.android.security.upgrade.download.silent;

import com.alipay.mobile.common.transport.Request;
import com.alipay.mobile.common.transport.Response;
import com.alipay.mobile.framework.service.ext.ExternalService;

public abstract class UpgradeSilentDownloadService extends ExternalService {

    public abstract boolean isDownloading(String bizId, String url);

    public abstract void startSilentDownload(String bizId, String url, UpgradeSilentDownloadCallback callback);

    public abstract void stopSilentDownload(String bizId, String url);

    public interface UpgradeSilentDownloadCallback {
        public void onStart(Request request, String s);

        public void onProgress(Request request, double percentage);

        public void onComplete(Request request, Response response, String apkUrl);

        public void onFailed(Request request, int errorcode, String msg, String detail);

        public void onCancel(Request request, String reason);
    }
}
