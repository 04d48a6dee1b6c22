/*
 * Runs download commands sent as intents on the IntentService worker thread: "add" starts a
 * download through the framework DownloadService with an UpgradeExternalDownloadCallback, and
 * "cancel" stops one, optionally after a confirmation dialog. Running tasks are kept in a static
 * map from download URL to Future, which addDownload fills and cancel drains, so a URL with a live
 * task is not started twice. The request extra is either one parcelable or, when isUsedInAppCenter
 * is set, a list, and each request is handled in turn.
 */
package com.alipay.mobile.android.security.upgrade.download.normal;

import android.app.IntentService;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.alipay.mobile.android.security.upgrade.R;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.MicroApplicationContext;
import com.alipay.mobile.framework.service.common.DownloadService;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;

public class UpgradeExternalDownloadIntentService extends IntentService {

    private static final String TAG = "ExternalDownloadIntentService";
    /**
     * Static, so entries outlive a single intent and service instance within the process; keyed by
     * download URL.
     */
    private static Map<String, Future<?>> taskFutureMap = new ConcurrentHashMap<String, Future<?>>();
    private DownloadService downloadService;

    public UpgradeExternalDownloadIntentService() {
        super(TAG);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            try {
                String command = intent.getStringExtra("command");
                boolean isUsedInAppCenter = intent.getBooleanExtra("isUsedInAppCenter", false);
                ArrayList<UpgradeDownloadRequest> requestList;
                if (isUsedInAppCenter) {
                    requestList = intent.getParcelableArrayListExtra("request");
                } else {
                    final UpgradeDownloadRequest request = (UpgradeDownloadRequest) intent.getParcelableExtra("request");
                    requestList = new ArrayList<UpgradeDownloadRequest>();
                    requestList.add(request);
                }
                LoggerFactory.getTraceLogger().info(TAG, "isUsedInAppCenter=>" + isUsedInAppCenter + " ;requestList.size=>" + requestList.size());
                if (requestList == null || requestList.size() <= 0) {
                    return;
                }
                for (final UpgradeDownloadRequest request : requestList) {

                    // Any command other than "add" enters this branch, but it only acts when the
                    // command is exactly "cancel" and a downloadUrl extra is present.
                    if ("add".equals(command)) {
                        addDownload(request);
                    } else {
                        String value = intent.getStringExtra("cancelDownloadConfirm");
                        // Only the string "true" asks for a confirmation dialog; any other value,
                        // or none, cancels at once.
                        final boolean comfirmCancel = "true".equals(value);
                        final String downloadUrl = intent.getStringExtra("downloadUrl");
                        if (downloadUrl != null) {
                            LoggerFactory.getTraceLogger().debug(TAG, "command:" + command + ",comfirmCancel:" + comfirmCancel + ",downloadurl:" + downloadUrl);
                            if ("cancel".equals(command)) {
                                if (!comfirmCancel) {// 直接取消
                                    cancel(downloadUrl);
                                    continue;
                                }
                                // The dialog appears only while the task is still running; its yes
                                // button cancels, and its no button has no listener.
                                Future<?> future = taskFutureMap.get(downloadUrl);
                                if (future != null && !future.isDone()) {
                                    MicroApplicationContext context = LauncherApplicationAgent.getInstance().getMicroApplicationContext();
                                    context.Alert(request != null ? request.getTitle() : null, getResources().getString(R.string.openplatform_exdownloadservice_quit),
                                            getResources().getString(R.string.openplatform_exdownloadservice_yes), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    cancel(downloadUrl);
                                                }
                                            }, getResources().getString(R.string.openplatform_exdownloadservice_no), null);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Exceptions are logged at debug level and swallowed, so one malformed intent ends
                // only its own handling.
                LoggerFactory.getTraceLogger().debug(TAG, "intent error: " + e.getMessage());
            }
        }
    }

    final void cancel(String downloadUrl) {
        if (downloadUrl != null) {
            Future<?> future = taskFutureMap.get(downloadUrl);
            if (future != null && !future.isDone()) {
                // cancel(false) does not interrupt a download already running; the entry is
                // removed only when the task had not finished, so finished entries stay until
                // addDownload replaces them.
                future.cancel(false);
                taskFutureMap.remove(downloadUrl);
            }
        }
    }

    private void addDownload(UpgradeDownloadRequest request) {
        if (request == null || request.getDownloadUrl() == null) {
            return;
        }
        String downloadUrl = request.getDownloadUrl();
        LoggerFactory.getTraceLogger().debug(TAG, "addDownload-downloadUrl=>" + downloadUrl);
        Future<?> future = taskFutureMap.get(downloadUrl);
        // A URL with a live task is ignored, so repeated add commands do not start duplicates;
        // cancelled or finished entries are replaced.
        if (future == null || future.isCancelled() || future.isDone()) {
            String fileName = request.getFileName();
            if(fileName != null && !"".equals(fileName.trim())) {
                fileName = "/" + fileName;
            } else {
                fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/"));
            }
            final String firstPathField = UpgradeDownloadRequest.getDefaultDownloadDir();
            // An empty or root default directory starts no download and reports a cancel broadcast
            // instead, with that directory as filePath.
            if (!TextUtils.isEmpty(firstPathField) && !"/".equals(firstPathField)) {

                final String filePath = firstPathField + fileName;
                UpgradeExternalDownloadCallback callback = new UpgradeExternalDownloadCallback(request, filePath);
                LoggerFactory.getTraceLogger().debug(TAG, "开始下载：" + downloadUrl);
                LauncherApplicationAgent applicationAgent = LauncherApplicationAgent.getInstance();
                if (applicationAgent != null) {
                    MicroApplicationContext microApplicationContext = applicationAgent.getMicroApplicationContext();
                    if (microApplicationContext != null) {
                        downloadService = (DownloadService) microApplicationContext.findServiceByInterface(DownloadService.class.getName());
                        if (downloadService != null) {
                            // onAddDownload runs and the URL is tracked only when the service
                            // returns a Future; a missing agent, context or service leaves nothing
                            // tracked.
                            future = downloadService.addDownload(downloadUrl, filePath, null, callback);
                            if (future != null) {
                                callback.onAddDownload();
                                taskFutureMap.put(downloadUrl, future);
                            }
                        }
                    }
                }
            } else {
                final Intent intent = new Intent("com.alipay.android.EXT_DOWNLOAD_EVENT_FILTER");
                intent.putExtra("downloadUrl", request.getDownloadUrl());
                intent.putExtra("downloadRequest", request);
                intent.putExtra("filePath", firstPathField);
                intent.putExtra("status", "cancel");
                LocalBroadcastManager manager = LocalBroadcastManager.getInstance(LauncherApplicationAgent.getInstance().getApplicationContext());
                manager.sendBroadcast(intent);
            }

        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
