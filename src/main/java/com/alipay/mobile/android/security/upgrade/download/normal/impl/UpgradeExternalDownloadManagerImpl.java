/*
 * Hands download requests to UpgradeExternalDownloadIntentService through intents that carry a
 * "command" extra. Requests that do not auto-install wait in a shared static list, and a timer
 * task sends them as one batch after 500 ms. Auto-install requests are sent at once, one per
 * intent. Callbacks and download-state checks go through UpgradeExternalDownloadStatusReceiver,
 * keyed by download URL. The list is guarded by synchronizing on itself, both when adding and when
 * the timer thread sends and clears it.
 */
package com.alipay.mobile.android.security.upgrade.download.normal.impl;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import com.alipay.mobile.android.security.upgrade.R;
import com.alipay.mobile.android.security.upgrade.download.normal.UpgradeDownloadCallback;
import com.alipay.mobile.android.security.upgrade.download.normal.UpgradeDownloadRequest;
import com.alipay.mobile.android.security.upgrade.download.normal.UpgradeExternalDownloadIntentService;
import com.alipay.mobile.android.security.upgrade.download.normal.UpgradeExternalDownloadManager;
import com.alipay.mobile.android.security.upgrade.download.normal.UpgradeExternalDownloadStatusReceiver;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.LauncherApplicationAgent;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class UpgradeExternalDownloadManagerImpl extends UpgradeExternalDownloadManager {

    private static final String LOG_TAG = "ExternalDownloadManagerImpl";
    private Timer timer;
    /**
     * Static, so every instance of this manager shares one batch, while each instance has its own
     * timer. An empty list means no batch task is pending.
     */
    static ArrayList<UpgradeDownloadRequest> downloadRequestList = new ArrayList<UpgradeDownloadRequest>();

    @Override
    protected void onCreate(Bundle params) {
    }

    @Override
    protected void onDestroy(Bundle params) {
        // Drops requests not yet sent and cancels any pending task, so a later add starts a new
        // batch on a fresh Timer.
        downloadRequestList.clear();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void addDownload(UpgradeDownloadRequest downloadRequest, UpgradeDownloadCallback callback) {
        // A null request is ignored, and no callback fires.
        if (null != downloadRequest) {
            // Null or blank URLs go to the failure branch. For example, "   " trims to "" and
            // fails.
            if (null != downloadRequest.getDownloadUrl() && !"".equalsIgnoreCase(downloadRequest.getDownloadUrl().trim())) {
                LoggerFactory.getTraceLogger().debug(LOG_TAG, "downloadRequest.getDownloadUrl()：" + downloadRequest.getDownloadUrl()
                        + " ; downloadRequest.isAutoInstall(): " + downloadRequest.isAutoInstall());
                if (callback != null) {
                    // Registered before the service is started, under the same URL that
                    // isDownloading later checks.
                    this.registerCallback(downloadRequest.getDownloadUrl(), callback);
                }

                // Only non-auto-install requests are batched. Auto-install ones skip the list and
                // the timer.
                if (!downloadRequest.isAutoInstall()) {
                    synchronized (downloadRequestList) {
                        // A non-empty list means a task is already scheduled, so the request only
                        // joins that batch. For example, if three requests arrive within 500 ms,
                        // the first schedules the task, the next two are appended, and one intent
                        // carries all three.
                        if (null != downloadRequestList && downloadRequestList.size() > 0) {
                            LoggerFactory.getTraceLogger().debug(LOG_TAG, "downloadRequestList.size()=>" + downloadRequestList.size());
                            downloadRequestList.add(downloadRequest);
                        } else {
                            downloadRequestList.add(downloadRequest);

                            // Created lazily and reused for later batches until onDestroy cancels
                            // it and sets it to null.
                            if (timer == null) {
                                timer = new Timer();
                            }
                            // Requests queued within the delay are sent to the service as one batch
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    synchronized (UpgradeExternalDownloadManagerImpl.downloadRequestList) {
                                        LoggerFactory.getTraceLogger().debug(LOG_TAG, "start-ExternalDownloadIntentService");
                                        Context context = LauncherApplicationAgent.getInstance().getApplicationContext();
                                        Intent intent = new Intent(context, UpgradeExternalDownloadIntentService.class);
                                        intent.putExtra("command", "add");
                                        intent.putExtra("isUsedInAppCenter", true);
                                        intent.putParcelableArrayListExtra("request", new ArrayList<UpgradeDownloadRequest>(downloadRequestList));
                                        context.startService(intent);

                                        // Runs on the timer thread after the intent has taken its
                                        // copy of the list; anything added to this shared list later
                                        // starts a new batch and a new timer task.
                                        UpgradeExternalDownloadManagerImpl.downloadRequestList.clear();
                                    }
                                }
                            }, 500);
                        }
                    }
                } else {
                    // Sent immediately on the caller's thread, with isUsedInAppCenter false and a
                    // single request instead of a list.
                    Context context = LauncherApplicationAgent.getInstance().getApplicationContext();
                    Intent intent = new Intent(context, UpgradeExternalDownloadIntentService.class);
                    intent.putExtra("command", "add");
                    intent.putExtra("isUsedInAppCenter", false);
                    intent.putExtra("request", downloadRequest);
                    context.startService(intent);
                }

            } else {
                LoggerFactory.getTraceLogger().debug(LOG_TAG, "下载地址为空！");
                // Resources come from the named bundle and are looked up even when there is no
                // callback to use them.
                Resources resources = LauncherApplicationAgent.getInstance().getBundleContext()
                        .getResourcesByBundle("android-phone-wallet-openplatform");
                if (callback != null) {
                    // Failure is reported synchronously with the fixed code 9999 and a localized
                    // message.
                    callback.onFailed(downloadRequest, 9999,
                            resources.getString(R.string.openplatform_exdownloadservice_fail));
                }
            }

        }
    }

    private void registerCallback(final String url, final UpgradeDownloadCallback callback) {
        UpgradeExternalDownloadStatusReceiver.registerCallback(url, callback);
    }

    @Override
    public boolean isDownloading(String url) {
        // Answers from the status receiver's record of tasks by URL, not from the pending batch
        // list.
        return UpgradeExternalDownloadStatusReceiver.isDownloadTaskExists(url);
    }

    @Override
    public void cancel(String url) {
        // A null URL is ignored. Cancellation goes to the same intent service with command
        // "cancel".
        if (null != url) {
            Context context = LauncherApplicationAgent.getInstance().getApplicationContext();
            Intent intent = new Intent(context, UpgradeExternalDownloadIntentService.class);
            intent.putExtra("command", "cancel");
            intent.putExtra("downloadUrl", url);
            context.startService(intent);
        }
    }
}
