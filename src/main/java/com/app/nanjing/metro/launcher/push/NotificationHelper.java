/*
 * Shows push messages as system notifications that open MainActivity when tapped. On Android 8.0
 * and later the constructor registers the channel pushChannel, which buildNotification then names,
 * so the helper must be constructed before it is used. showNotification builds the notification
 * with the platform builder on 8.0 and later, or the support-library compat builder on older
 * versions, and then posts it. The NotificationManager is looked up on first use and cached.
 */
package com.app.nanjing.metro.launcher.push;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.app.nanjing.metro.launcher.util.ResUtils;
import com.app.nanjing.metro.launcher.MainActivity;

/**
 * 通知栏帮助类
 */

public class NotificationHelper extends ContextWrapper {

    /**
     * Read only through getNotificationManager, which fills it on first use.
     */
    private NotificationManager notificationManager;

    public NotificationHelper(Context base) {
        super(base);
        // 8.0以后需要创建通知渠道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android 8.0 a notification whose channel does not exist is not shown, so the
            // channel is created here, before any notification is built.
            createChannel("pushChannel", "push渠道", NotificationManager.IMPORTANCE_HIGH);
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createChannel(String channelId, String channelName, int importance) {
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        channel.setLightColor(Color.GRAY);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        getNotificationManager().createNotificationChannel(channel);
    }

    private Notification buildNotification(String title, String content) {
        //点击通知跳转到MainActivity
        Intent resultIntent = new Intent(getApplicationContext(), MainActivity.class);
        // Request code 0 and flags 0 give every notification the same PendingIntent for
        // MainActivity.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, resultIntent, 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The platform builder is used here because it has setChannelId; the id must match the
            // channel created in the constructor.
            return new Notification.Builder(this)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setWhen(System.currentTimeMillis())
                    .setChannelId("pushChannel")
                    .setSmallIcon(getApplicationContext().getApplicationInfo().icon) // 设置状态栏内的小图标
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), ResUtils.getResourceId(getApplicationContext(),"drawable","ic_launcher"))) // 设置通知中心的大图标
                    .setAutoCancel(true)
                    .setContentIntent(resultPendingIntent) // 设置PendingIntent
                    .build();
        }else{
            // Below 8.0 there are no channels, so the compat builder sets no channel id.
            return new NotificationCompat.Builder(getApplicationContext())
                    .setContentTitle(title)
                    .setContentText(content)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(getApplicationContext().getApplicationInfo().icon) // 设置状态栏内的小图标
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), ResUtils.getResourceId(getApplicationContext(),"drawable","ic_launcher"))) // 设置通知中心的大图标
                    .setAutoCancel(true)
                    .setContentIntent(resultPendingIntent) // 设置PendingIntent
                    .build();
        }

    }
    public void showNotification(String title, String content) {
        Notification notification = buildNotification(title, content);
        // The fixed id 1 makes each new message replace the previous notification instead of
        // adding another.
        getNotificationManager().notify(1, notification);
    }
    private NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

}
