/*
 * Shows an upgrade prompt built from a ClientUpgradeRes and, when the user confirms, downloads the
 * new apk through DownloadManager. showUpdateDialog decides from resultStatus whether to prompt.
 * For forced statuses it removes every way to close the prompt except confirming. startDownload
 * enqueues the download and registers a DownloadReceiver, kept in receiver, that opens the
 * installer when the download completes; releaseReceiver unregisters it. When no update applies, a
 * toast is shown only if the constructor's flag asked for it.
 */
package com.app.nanjing.metro.launcher.widget.update;

import android.app.DownloadManager;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.mobileappcommon.biz.rpc.client.upgrade.model.ClientUpgradeRes;
import com.app.nanjing.metro.launcher.R;
import com.app.nanjing.metro.launcher.log.LogUtil;
import com.app.nanjing.metro.launcher.util.ResUtils;
import com.app.nanjing.metro.launcher.widget.dialog.CustomDialog;

import java.io.File;

public class UpdateDialog {
    /**
     * Set by startDownload and read by releaseReceiver. It stays null until a download is started.
     */
    DownloadReceiver receiver;
    private Context context;
    private ClientUpgradeRes upgradeInfo;
    private View dialogView;
    private boolean notifyWhenNoUpdate;
    private CustomDialog dialog;

    public UpdateDialog(Context context, ClientUpgradeRes res, boolean showDenial) {
        this.context = context;
        this.upgradeInfo = res;
        this.notifyWhenNoUpdate = showDenial;
    }

    public void showUpdateDialog() {
        // 202/204: optional update, 203/206: forced update
        boolean needUpdate = upgradeInfo != null &&
                (upgradeInfo.resultStatus.intValue() == 202 ||
                        upgradeInfo.resultStatus.intValue() == 204 ||
                        upgradeInfo.resultStatus.intValue() == 203 ||
                        upgradeInfo.resultStatus.intValue() == 206);
        // A null response or any other status, for example 200, goes to the else branch and shows
        // no dialog.
        if (needUpdate) {

            dialogView = LayoutInflater.from(context).inflate(R.layout.view_dialog_update, null);
            TextView titleTv = dialogView.findViewById(R.id.tv_title);
            TextView contentTV = dialogView.findViewById(R.id.tv_content);
            titleTv.setText("v" + upgradeInfo.newestVersion + "  " + context.getString(R.string.update_available));
            contentTV.setText(upgradeInfo.guideMemo);
            dialog = new CustomDialog(context, dialogView);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

            // Confirming passes downloadURL to startDownload and then dismisses the dialog. For
            // forced statuses this is the only button left visible.
            dialogView.findViewById(R.id.iv_confirm).setOnClickListener(view -> {
                startDownload(upgradeInfo.downloadURL);
                dialog.dismiss();
            });

            dialogView.findViewById(R.id.iv_close).setOnClickListener(view -> {
                dialog.dismiss();
            });

            // Hiding the close button and turning off back-key cancel leave confirm as the only
            // way out of the dialog.
            if (upgradeInfo.resultStatus.intValue() == 203 ||
                    upgradeInfo.resultStatus.intValue() == 206) {
                dialogView.findViewById(R.id.iv_close).setVisibility(View.GONE);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
            }

        } else {
            if (notifyWhenNoUpdate)
                Toast.makeText(context, context.getString(R.string.latest_version), Toast.LENGTH_SHORT).show();
        }
    }

    public void startDownload(String url) {
        // The apk is named after the app_name string, looked up by name. For example, "MyApp"
        // gives "MyApp.apk", which is also used as the notification title.
        String applicationId = context.getString(ResUtils.getResourceId(context, "string", "app_name"));


        // 设置文件名
        String fileName = applicationId + ".apk";

        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(fileName);
        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, fileName);
        // Builds the same path DownloadManager writes to, the app's external Downloads directory
        // plus fileName, so the receiver knows which file to install.
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
        // Removes an apk left at this path by an earlier download before enqueueing, so the
        // receiver's File refers to the new download.
        if (file.exists()) {
            file.delete();
        }
        long downloadId = downloadManager.enqueue(request);
        LogUtil.debug("UpdateDialog", "downloadId:" + downloadId);

        // Only ACTION_DOWNLOAD_COMPLETE leads to an install in the receiver; the other two actions
        // are delivered but ignored.
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        filter.addAction(DownloadManager.ACTION_VIEW_DOWNLOADS);

        // Each call creates and registers a new receiver and stores it in the field for
        // releaseReceiver.
        receiver = new DownloadReceiver(file, context);
        context.registerReceiver(receiver, filter);
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Does nothing when no download was ever started, because receiver is then null.
     */
    public void releaseReceiver() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }
}
