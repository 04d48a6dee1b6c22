/*
 * Turns the download service's transport callbacks for one upgrade download into local broadcasts
 * and, optionally, a custom progress notification. The constructor works out the save path and the
 * final target path, then builds the notification. The transport then drives onPreExecute,
 * onProgressUpdate and one of onPostExecute, onFailed or onCancelled. Each of these broadcasts a
 * status intent built by createIntent and then updates or clears the notification. Every
 * notification helper returns early when initNotification built nothing, so broadcasts still go
 * out without a notification, and on success the file is moved to the target path before the
 * finish broadcast reports it.
 */
package com.alipay.mobile.android.security.upgrade.download.normal;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.alipay.mobile.android.security.upgrade.R;
import com.alipay.mobile.android.security.upgrade.util.ResourcesUtil;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.transport.Request;
import com.alipay.mobile.common.transport.Response;
import com.alipay.mobile.common.transport.TransportCallback;
import com.alipay.mobile.common.utils.FileUtils;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.MicroApplicationContext;

import java.io.File;

/**
 * 通过外部库把所有下载的情况呈现到Notification上
 */
public class UpgradeExternalDownloadCallback implements TransportCallback {
    private static final String NOTIFY_TAG = "DOWNLOAD";
    private static final String TAG = "DOWNLOAD";
    private static int nextNotifyId = 1688;
    private int notifyId = 1688;
    private static final int SEND_NOTIFY_TIME = 30; // 未显示实时通知时，推送进度的最小间隔(百分比)
    private int lastProgress = 0;

    private String downloadPath = null; // 下载存放的文件路径
    /**
     * Stays null when a target name is set but the save path has no "/" after index 0.
     */
    private String targetPath = null; // 用户指定的目标文件路径
    private Notification notification;
    private String mNotificationChannelId = "upgrade_notification_channel";
    private NotificationManager notificationManager;
    private MicroApplicationContext context = LauncherApplicationAgent.getInstance().getMicroApplicationContext();
    private LocalBroadcastManager broadcastManager;
    private UpgradeDownloadRequest request;

    public UpgradeExternalDownloadCallback(UpgradeDownloadRequest request, final String fileSavePath) {
        // 一下几行初始化noti
        try {
            // A failure here is only logged; notificationManager then stays null, and the progress
            // and finish updates and cancelNotification return early.
            notificationManager = (NotificationManager) context.getApplicationContext().getSystemService(
                    Context.NOTIFICATION_SERVICE);
        } catch (Exception e) {
            LoggerFactory.getTraceLogger().error(TAG, "notificationManager error!" + e.getMessage());
        }
        broadcastManager = LocalBroadcastManager.getInstance(LauncherApplicationAgent.getInstance()
                .getApplicationContext());
        this.request = request;
        downloadPath = fileSavePath;
        // Without a target file name the file stays where it was downloaded; otherwise only the
        // last path segment is swapped, e.g. /sdcard/dl/a.tmp with target b.apk gives
        // /sdcard/dl/b.apk.
        if (TextUtils.isEmpty(request.getTargetFileName())) {
            targetPath = fileSavePath;
        } else {
            int lastSeparatorPos = fileSavePath.lastIndexOf("/");
            if (lastSeparatorPos > 0) {
                targetPath = fileSavePath.substring(0, (lastSeparatorPos + 1)) + request.getTargetFileName();
            }
        }
        initNotification(request);
    }

    @Override
    public void onCancelled(Request request) {
        LoggerFactory.getTraceLogger().info(TAG, "取消下载");
        Intent intent = createIntent();
        intent.putExtra("status", "cancel");
        sendDownloadEvent(intent);
        cancelNotification();
        // Deletes at the save path, because the file is only moved to the target path after a
        // successful download.
        File file = new File(downloadPath);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * 当download交给线程池管理后，马上回调该方法。
     */
    public void onAddDownload() {
        // Posts the notification at 0% as soon as the task is queued, before any progress arrives.
        updateNotificationProcess(0);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onPreExecute(Request request) {
        LoggerFactory.getTraceLogger().info(TAG, "准备下载");
        Intent intent = createIntent();
        intent.putExtra("status", "prepare");
        sendDownloadEvent(intent);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onPostExecute(Request request, Response response) {
        LoggerFactory.getTraceLogger().info(TAG, "下载完成, downloadpath:" + downloadPath + ",targetpath:" + targetPath);
        // The file moves only when a target name was given. Copy-then-delete is tried first, then
        // a rename; if both fail, targetPath falls back to the download path so the broadcast's
        // filePath names the file that still exists.
        if (!downloadPath.equals(targetPath)) {
            File downloadedFile = new File(downloadPath);
            File targetFile = new File(targetPath);
            if (FileUtils.copyFile(downloadedFile, targetFile)) {
                downloadedFile.delete();
            } else {
                if (!downloadedFile.renameTo(targetFile)) {
                    targetPath = downloadPath;
                }
            }
        }
        Intent intent = createIntent();
        intent.putExtra("status", "finish");
        sendDownloadEvent(intent);
        downloadFinishNotification();
    }

    private void sendDownloadEvent(Intent intent) {
        broadcastManager.sendBroadcast(intent);
    }

    @SuppressWarnings("unchecked")
    private Intent createIntent() {
        // Every status broadcast shares this action and these extras; filePath reads targetPath at
        // send time, so the finish event sees any fallback set in onPostExecute.
        Intent intent = new Intent("com.alipay.android.EXT_DOWNLOAD_EVENT_FILTER");
        intent.putExtra("downloadUrl", request.getDownloadUrl());
        intent.putExtra("downloadRequest", request);
        intent.putExtra("filePath", targetPath);
        return intent;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onProgressUpdate(Request request, double progress) {
        // Progress arrives as a fraction and is truncated to a percent, so 0.457 becomes 45;
        // nothing is broadcast or shown when the request does not ask for progress.
        if (this.request.isNeedProgress()) {
            notifyProcess((int) (progress * 100));
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onFailed(Request request, int errorCode, String message) {
        LoggerFactory.getTraceLogger().info(TAG, "下载失败:" + message + ",code:" + errorCode);
        Intent intent = createIntent();
        intent.putExtra("status", "fail");
        intent.putExtra("errorCode", errorCode);
        intent.putExtra("errorMsg", message);
        sendDownloadEvent(intent);
        downloadFailedNotification();
    }

    /**
     * 进度超过阈值时广播下载进度并刷新通知栏
     */
    private void notifyProcess(int progress) {
        int progressLevel;
        // With a running notification any rise is sent; otherwise the percent must climb more than
        // 30 past the last sent value, e.g. from 0, 30 is skipped and 31 is sent. Only values
        // strictly between 0 and 100 pass, leaving 100% to the finish path.
        if (request.isShowRunningNotification()) {
            progressLevel = 0;
        } else {
            progressLevel = SEND_NOTIFY_TIME;
        }
        // 实时状态栏拿到数据
        if (progress - lastProgress > progressLevel && progress > 0 && progress < 100) {
            Intent intent = createIntent();
            intent.putExtra("status", "downloading");
            intent.putExtra("progress", progress);
            sendDownloadEvent(intent);
            updateNotificationProcess(progress);
            // Moves only when an event is actually sent, so skipped steps add up toward the
            // threshold.
            lastProgress = progress;
        }
    }

    private void updateNotificationProcess(int pc) {
        // Also reached from onAddDownload with 0; does nothing when no notification was built.
        if (notification == null || notificationManager == null) {
            return;
        }
        String prepareStr = ResourcesUtil.getString(R.string.openplatform_exdownload_percent_title);
        // View ids are resolved by name against the host package's R class through getResourceId.
        notification.contentView.setTextViewText(getResourceId("id", "progress_text"), prepareStr + pc + "%");
        notification.contentView.setProgressBar(getResourceId("id", "download_process_bar"), 100, pc, false);
        // Reposting under the same tag and notifyId replaces the existing entry instead of adding
        // a new one.
        notificationManager.notify(NOTIFY_TAG, notifyId, notification);
        LoggerFactory.getTraceLogger().info(TAG, "下载：" + pc + "%,notifyId:" + notifyId);
    }

    /**
     * 下载失败通知栏
     */
    @SuppressWarnings("deprecation")
    private void downloadFailedNotification() {
        if (notification == null) {
            return;
        }

        // A failure shows no distinct state; the entry is simply removed after
        // cancelNotification's pause.
        cancelNotification();
    }
    private void initNotification(UpgradeDownloadRequest request) {
        // Both flags must be on; otherwise notification stays null, notifyId keeps 1688, and every
        // notification helper returns without doing anything.
        if (!request.isShowRunningNotification() || !request.isShowDefaultNotification()) {
            return;
        }

        if (nextNotifyId > 100000) {
            nextNotifyId = 1688;
        }
        // Takes the shared counter and advances it, so each notification built in the process gets
        // its own id until the counter wraps after 100000 back to 1688.
        notifyId = nextNotifyId++;
        Notification.Builder builder = new Notification.Builder(context.getApplicationContext());

        CharSequence tickerText = ResourcesUtil.getString(R.string.openplatform_exdownload)
                + request.getTitle();
        builder.setTicker(tickerText);

        RemoteViews updateView = new RemoteViews(context.getApplicationContext().getPackageName(),
                getResourceId("layout", "download_progress"));

        updateView.setProgressBar(getResourceId("id", "download_process_bar"), 100, 0, false);
        updateView.setTextViewText(getResourceId("id", "download_process_title_txt"), request.getTitle());
        // The app's launcher icon goes inside the custom layout, while the status-bar small icon
        // comes from the download_icon drawable.
        int notificationIconRes = context.getApplicationContext().getApplicationInfo().icon;
        Bitmap iconBitmap = BitmapFactory.decodeResource(context.getApplicationContext().getResources(), notificationIconRes);
        updateView.setImageViewBitmap(getResourceId("id", "about_process_icon"), iconBitmap);

        // 增加取消事件
        Intent cancelIntent = new Intent(context.getApplicationContext(),
                UpgradeExternalDownloadIntentService.class);
        cancelIntent.putExtra("command", "cancel");
        cancelIntent.putExtra("downloadUrl", request.getDownloadUrl());
        // notifyId serves as the request code so cancel PendingIntents of different downloads stay
        // distinct; without a confirm flag the service cancels straight away.
        PendingIntent cancelPI = PendingIntent.getService(context.getApplicationContext(), notifyId,
                cancelIntent, Intent.FLAG_ACTIVITY_NEW_TASK | PendingIntent.FLAG_IMMUTABLE);
        updateView.setOnClickPendingIntent(getResourceId("id", "update_cancel_btn"), cancelPI);

        builder.setSmallIcon(getResourceId("drawable", "download_icon"));
        // From Android 8.0 a notification needs a channel to appear; low importance keeps the
        // repeated progress updates silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "mpaas";
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = new NotificationChannel(mNotificationChannelId, name, importance);
            notificationManager.createNotificationChannel(mChannel);
            builder.setChannelId(mNotificationChannelId);
        }
        notification = builder.getNotification();

        // 低于 SDK 14 时，点击通知栏发起带确认的取消请求
        Intent intent = new Intent();
        // From API 14 up the content intent wraps an empty Intent and carries no command; below 14
        // a tap on the body asks the service for a confirmed cancel, and the request it sends
        // supplies the dialog title.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            intent = new Intent(context.getApplicationContext(),
                    UpgradeExternalDownloadIntentService.class);
            intent.putExtra("command", "cancel");
            intent.putExtra("downloadUrl", request.getDownloadUrl());
            intent.putExtra("request", this.request);
            intent.putExtra("cancelDownloadConfirm", "true");
        }
        PendingIntent contentIntent = PendingIntent.getService(context.getApplicationContext(), 0,
                intent, Intent.FLAG_ACTIVITY_NEW_TASK | PendingIntent.FLAG_IMMUTABLE);
        notification.contentIntent = contentIntent;

        // Later updates change this RemoteViews in place and repost the same notification.
        notification.contentView = updateView;
    }

    @SuppressWarnings("deprecation")
    private void downloadFinishNotification() {
        if (notification == null || notificationManager == null) {
            return;
        }
        String downFinished = context.getApplicationContext().getResources().getString(R.string.openplatform_exdownload_finished);
        String prepareStr = ResourcesUtil.getString(R.string.openplatform_exdownload_percent_title);
        notification.tickerText = downFinished;
        notification.contentView.setTextViewText(getResourceId("id", "download_process_title_txt"),
                request.getTitle() + downFinished);
        notification
                .contentView.setTextViewText(getResourceId("id", "progress_text"), prepareStr + "100%");
        notification.contentView.setProgressBar(getResourceId("id", "download_process_bar"), 100,
                100, false);

        // 通过通知管理器来发起通知
        notificationManager.notify(NOTIFY_TAG, notifyId, notification);
        // 结束通知栏
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        // The 100% state posted above stays visible for cancelNotification's three-second pause
        // before it is removed.
        cancelNotification();
    }

    /***
     * 清除通知栏
     */
    private void cancelNotification() {
        if (notification == null || notificationManager == null) {
            return;
        }

        try {
            // Blocks the calling thread for three seconds so the last posted state can be seen; an
            // interrupt only cuts the wait short and is logged.
            Thread.sleep(3000);
        } catch (InterruptedException globalException) {
            LoggerFactory.getTraceLogger().error(TAG, globalException.toString());
        }

        LoggerFactory.getTraceLogger().debug(TAG, "cancelNotification:" + notifyId);
        notificationManager.cancel(NOTIFY_TAG, notifyId);
    }

    private int getResourceId(String type, String name) {
        // Reads the id reflectively from the host package's generated R$<type> class by field
        // name, and returns -1 if the class or field is missing.
        int id = -1;
        try {
            id = (Integer) Class.forName(context.getApplicationContext().getPackageName() + ".R$" + type).getDeclaredField(name).get(null);
        } catch (Exception globalException) {
            LoggerFactory.getTraceLogger().error(TAG, globalException);
        }
        return id;
    }

}
