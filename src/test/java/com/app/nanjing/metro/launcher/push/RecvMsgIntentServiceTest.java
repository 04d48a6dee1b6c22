/*
 * Checks what the app's push service does with what a local push server from PushHost sends. It
 * stores the delivery token in SystemSP and shows messages as notifications whose tap opens
 * MainActivity. It turns a logout push into the forced logout dialog and posts no notification for
 * it. A fresh server is started before each test and stopped after it.
 */
package com.app.nanjing.metro.launcher.push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.alipay.pushsdk.PushHost;
import com.alipay.pushsdk.push.PushAppInfo;
import com.app.nanjing.metro.launcher.MainActivity;
import com.app.nanjing.metro.launcher.R;
import com.app.nanjing.metro.launcher.sp.SystemSP;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import pushserver.PushServer;

import static com.alipay.pushsdk.PushHost.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the push server sends over the own channel reaches the app's push service: the delivery
 * token, messages shown as the app's notification, and the forced logout.
 */
@RunWith(RobolectricTestRunner.class)
public class RecvMsgIntentServiceTest {
    private Application app;
    private PushServer server;
    private NotificationManager notificationManager;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        server = PushHost.startServer();
    }

    @After
    public void tearDown() throws Exception {
        PushHost.stopServer(server);
    }

    @Test
    public void deliveryTokenReachesSystemSP() {
        // The server keys tokens by the device id that PushAppInfo gives for this app. await polls
        // until the server holds a token and SystemSP holds the same value.
        String deviceId = new PushAppInfo(app).getDeviceId();
        await(() -> server.tokenOf(deviceId) != null
                && server.tokenOf(deviceId).equals(SystemSP.getInstance().getDeliveryToken()));
    }

    @Test
    public void pushedMessageShowsTheNotificationWhoseTapOpensMainActivity() throws Exception {
        // push returns the message's key. Waiting for its ack as well as the notification shows
        // that the client both received this message and acknowledged it.
        String key = server.push("{\"id\":\"12\",\"title\":\"Service notice\",\"content\":\"Line 3 runs late\"}");
        await(() -> shadowOf(notificationManager).size() == 1 && server.acks().contains(key));
        Notification notification = shadowOf(notificationManager).getAllNotifications().get(0);
        assertEquals("Service notice", shadowOf(notification).getContentTitle());
        assertEquals("Line 3 runs late", shadowOf(notification).getContentText());

        // Sending the notification's content intent must start MainActivity.
        notification.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void pushedLogoutShowsTheForcedLogoutDialog() {
        // MainActivity is running before the push arrives. The id pushLogout must then show the
        // user_outValid dialog, and the notification count must stay 0.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        server.push("{\"id\":\"pushLogout\",\"title\":\"\",\"content\":\"\"}");
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(activity.getString(R.string.user_outValid),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, shadowOf(notificationManager).size());
    }
}
