/*
 * Starts and tracks background package downloads, handing each one to the framework
 * DownloadService, but only when the active network is a connected Wi-Fi link. Each running
 * download is kept as a Future in a map keyed by destination path. isDownloading reads that map,
 * and stopSilentDownload removes and cancels the entry. Transport events are passed on to the
 * caller's callback, tagged with the destination path.
 */
package com.alipay.mobile.android.security.upgrade.download.silent.impl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.alipay.mobile.android.security.upgrade.download.silent.UpgradeSilentDownloadService;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.transport.Request;
import com.alipay.mobile.common.transport.Response;
import com.alipay.mobile.common.transport.TransportCallback;
import com.alipay.mobile.framework.service.common.DownloadService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;

/**
 * 静默下载: fetches the package (url) to its file (destFilePath) through the DownloadService,
 * only while the device is on Wi-Fi; one task per file.
 */
public class UpgradeSilentDownloadServiceImpl extends UpgradeSilentDownloadService {
    private static final String TAG = "UpgradeSilentDownload";
    /**
     * Keyed by destination path only; a later start for the same path replaces the stored Future.
     */
    private final Map<String, Future<?>> tasks = new ConcurrentHashMap<String, Future<?>>();

    @Override
    protected void onCreate(Bundle bundle) {
    }

    @Override
    protected void onDestroy(Bundle bundle) {
    }

    @Override
    public boolean isDownloading(String url, String destFilePath) {
        // The url plays no part in the lookup, and a finished, failed or cancelled Future counts
        // as not downloading.
        Future<?> task = tasks.get(destFilePath);
        return task != null && !task.isDone();
    }

    @Override
    public void startSilentDownload(String url, final String destFilePath, final UpgradeSilentDownloadCallback callback) {
        NetworkInfo network = ((ConnectivityManager) getMicroApplicationContext().getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Off Wi-Fi the method returns without calling the callback at all, so the caller hears
        // nothing and no task is stored.
        if (network == null || !network.isConnected() || network.getType() != ConnectivityManager.TYPE_WIFI) {
            LoggerFactory.getTraceLogger().info(TAG, "not on Wi-Fi, no silent download");
            return;
        }
        DownloadService downloadService = (DownloadService) getMicroApplicationContext()
                .findServiceByInterface(DownloadService.class.getName());
        tasks.put(destFilePath, downloadService.addDownload(url, destFilePath, null, new TransportCallback() {
            @Override
            public void onCancelled(Request request) {
                callback.onCancel(request, destFilePath);
            }

            @Override
            public void onPreExecute(Request request) {
                callback.onStart(request, destFilePath);
            }

            @Override
            public void onPostExecute(Request request, Response response) {
                callback.onComplete(request, response, destFilePath);
            }

            @Override
            public void onProgressUpdate(Request request, double progress) {
                // Scales the transport's progress by 100 before passing it on, e.g. 0.42 becomes
                // 42.
                callback.onProgress(request, progress * 100);
            }

            @Override
            public void onFailed(Request request, int code, String msg) {
                callback.onFailed(request, code, msg, destFilePath);
            }
        }));
    }

    @Override
    public void stopSilentDownload(String url, String destFilePath) {
        // Removing before cancelling makes isDownloading false at once; cancel(false) asks for
        // cancellation without interrupting a thread already running it.
        Future<?> task = tasks.remove(destFilePath);
        if (task != null) {
            task.cancel(false);
        }
    }
}
