/*
 * Waits for the system's download-complete broadcast and then opens the package installer on the
 * apk File given at construction. On API levels above M, the file is passed as a FileProvider
 * content Uri with read permission granted. Older levels pass a plain file Uri. UpdateDialog
 * registers one instance for each download and unregisters it in releaseReceiver.
 */
package com.app.nanjing.metro.launcher.widget.update;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.app.nanjing.metro.launcher.log.LogUtil;

import java.io.File;

class DownloadReceiver extends BroadcastReceiver {

    private final File file;
    private Context context;

    public DownloadReceiver(File file, Context context) {
        this.file = file;
        this.context = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtil.debug("action:" + action);
        // Other actions the receiver is registered for, such as a notification click, reach this
        // method but are only logged.
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                try {
                    install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Uri contentUri = FileProvider.getUriForFile(context,
                            "com.app.nanjing.metro.launcher.provider".replace("launcher.", ""), file);
                    install.setDataAndType(contentUri, "application/vnd.android.package-archive");
                } catch (Exception e) {
                    Log.e("DownloadBroadcast", e.toString());
                }
            } else {
                install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }

            LogUtil.debug("mFile:" + file);
            try {
                // Starts the installer from the constructor's Context rather than the broadcast's.
                // The NEW_TASK flag lets this work from a non-Activity context.
                this.context.startActivity(install);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
