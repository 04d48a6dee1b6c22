/*
 * Routes local download status broadcasts to per-URL callbacks kept in a static map.
 * registerCallback must come first: its first call creates the single receiver and registers it
 * with LocalBroadcastManager. Each call maps the URL to its callback and replaces any earlier one.
 * onReceive finds the callback by the "downloadUrl" extra and dispatches on the "status" extra; an
 * unknown status is ignored.
 */
package com.alipay.mobile.android.security.upgrade.download.normal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.alipay.mobile.framework.LauncherApplicationAgent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands the download status broadcasts ("com.alipay.android.EXT_DOWNLOAD_EVENT_FILTER") to the
 * callback registered for their URL; a finished, failed or cancelled download drops it.
 */
public class UpgradeExternalDownloadStatusReceiver extends BroadcastReceiver {

    /**
     * A ConcurrentHashMap lets isDownloadTaskExists and onReceive read it without the lock
     * registerCallback takes.
     */
    private static final Map<String, UpgradeDownloadCallback> callbacks = new ConcurrentHashMap<String, UpgradeDownloadCallback>();
    private static UpgradeExternalDownloadStatusReceiver receiver;

    public static synchronized void registerCallback(String url, UpgradeDownloadCallback callback) {
        if (receiver == null) {
            receiver = new UpgradeExternalDownloadStatusReceiver();
            LocalBroadcastManager.getInstance(LauncherApplicationAgent.getInstance().getApplicationContext())
                    .registerReceiver(receiver, new IntentFilter("com.alipay.android.EXT_DOWNLOAD_EVENT_FILTER"));
        }
        callbacks.put(url, callback);
    }

    public static boolean isDownloadTaskExists(String url) {
        // The null check is needed because ConcurrentHashMap throws on a null key instead of
        // returning false.
        return url != null && callbacks.containsKey(url);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String url = intent.getStringExtra("downloadUrl");
        UpgradeDownloadCallback callback = url == null ? null : callbacks.get(url);
        if (callback == null) {
            return;
        }
        UpgradeDownloadRequest request = intent.getParcelableExtra("downloadRequest");
        String status = intent.getStringExtra("status");
        if ("prepare".equals(status)) {
            callback.onPrepare(request);
        } else if ("downloading".equals(status)) {
            // A broadcast without a "progress" extra reports 0.
            callback.onProgress(request, intent.getIntExtra("progress", 0));
        } else if ("finish".equals(status)) {
            // The entry is removed before the callback runs. That way a callback that registers
            // the same URL again, for example to retry, keeps its new entry.
            callbacks.remove(url);
            callback.onFinish(request, intent.getStringExtra("filePath"));
        } else if ("fail".equals(status)) {
            callbacks.remove(url);
            callback.onFailed(request, intent.getIntExtra("errorCode", 0), intent.getStringExtra("errorMsg"));
        } else if ("cancel".equals(status)) {
            callbacks.remove(url);
            callback.onCancel(request);
        }
    }
}
