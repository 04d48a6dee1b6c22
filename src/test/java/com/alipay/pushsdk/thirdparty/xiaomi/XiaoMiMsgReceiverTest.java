/*
 * Sends the vendor push broadcasts to the app's own package, so they reach the receiver declared
 * in its manifest, then awaits the effect on the app: a shown notification or a stored delivery
 * token. The own push server is started first, so the app is already registered when the
 * manufacturer and the UI version property are faked.
 */
package com.alipay.pushsdk.thirdparty.xiaomi;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.alipay.pushsdk.PushHost;
import com.alipay.pushsdk.thirdparty.xiaomi.storage.RegIdStore;
import com.app.nanjing.metro.launcher.sp.SystemSP;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.Collections;

import pushserver.PushServer;

import static com.alipay.pushsdk.PushHost.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * MiPush broadcasts to the manifest's XiaoMiMsgReceiver on a Xiaomi device end on the app paths of
 * the own channel.
 */
@RunWith(RobolectricTestRunner.class)
public class XiaoMiMsgReceiverTest {
    private Application app;
    private PushServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = PushHost.startServer();
        ShadowBuild.setManufacturer("Xiaomi");
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V12");
    }

    @After
    public void tearDown() throws Exception {
        PushHost.stopServer(server);
    }

    private void broadcast(java.io.Serializable message) {
        // The message travels as a Serializable extra under key_message; setting the package keeps
        // the broadcast inside this app.
        app.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE")
                .setPackage(app.getPackageName()).putExtra("key_message", message));
    }

    @Test
    public void passThroughMessageShowsTheAppNotification() {
        // The inner JSON is escaped as a string inside the outer object's d field, and its title
        // is what the notification must show.
        broadcast(new MiPushMessage("{\"k\":\"m1\",\"d\":\"{\\\"id\\\":\\\"7\\\",\\\"title\\\":\\\"Line 2\\\",\\\"content\\\":\\\"Delayed\\\"}\"}", true));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> shadowOf(manager).size() == 1);
        assertEquals("Line 2", shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentTitle());
    }

    @Test
    public void registerResultBecomesTheDeliveryToken() {
        broadcast(new MiPushCommandMessage("register", Collections.singletonList("reg-1"), 0L, null));
        // The registration id from the command replaces the token the own channel stored at start,
        // and is also kept in RegIdStore.
        await(() -> "reg-1".equals(SystemSP.getInstance().getDeliveryToken()));
        assertEquals("reg-1", RegIdStore.getRegId(app));
    }
}
