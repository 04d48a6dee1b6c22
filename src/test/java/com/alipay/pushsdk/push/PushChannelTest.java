/*
 * Each test starts a fresh push server through PushHost, which returns once the app has registered
 * and holds a delivery token, and stops it afterwards, disconnecting the app. Heartbeats are
 * driven by advancing the main looper's clock with idleFor, while await keeps running started
 * services and the looper until the server-side counts catch up.
 */
package com.alipay.pushsdk.push;

import android.app.Application;

import com.alipay.pushsdk.PushHost;
import com.alipay.pushsdk.PushStarter;
import com.alipay.pushsdk.push.connection.ConnectionSettings;
import com.alipay.pushsdk.push.connection.PushConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import pushserver.PushServer;

import static android.os.Looper.getMainLooper;
import static com.alipay.pushsdk.PushHost.await;
import static com.alipay.pushsdk.PushHost.runStartedServices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The own push channel, from the app's start (MPPush.init -> PushStarter.registerApp) to the push
 * server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class PushChannelTest {
    private Application app;
    private PushManager pushManager;
    private PushServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        pushManager = PushManager.getInstance(app);
        server = PushHost.startServer();
    }

    @After
    public void tearDown() throws Exception {
        PushHost.stopServer(server);
    }

    @Test
    public void appConnectsLogsInAndRegistersAtStart() {
        assertEquals(1, server.registeredClients());
        assertTrue(pushManager.isConnected());
    }

    @Test
    public void answeredHeartBeatsKeepTheConnection() {
        PushConnection connection = pushManager.getSender();
        for (int i = 1; i <= 2; i++) {
            // A per-iteration copy, since the lambda below needs an effectively final value.
            int count = i;
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(180));
            // Waits until the server has counted the i-th heartbeat and the connection's last
            // connected time has reached that heartbeat's time.
            await(() -> server.heartBeats() == count
                    && ConnectionSettings.getLastConnectedTime() >= pushManager.getLastHeartBeatTime());
        }
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
        // Same connection object 30 s after the second beat: answered beats never replaced it.
        assertSame(connection, pushManager.getSender());
        assertTrue(pushManager.isConnected());
    }

    @Test
    public void unansweredHeartBeatReconnects() {
        PushConnection connection = pushManager.getSender();
        server.setAnswerHeartBeats(false);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(180));
        await(() -> server.heartBeats() == 1);
        // The same 30 s that left the answered connection in place; here await then waits for a
        // new, registered sender.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
        await(() -> pushManager.isRegistered() && pushManager.getSender() != connection);
        assertNotSame(connection, pushManager.getSender());
    }

    @Test
    public void switchTurnsTheChannelOffAndOn() throws Exception {
        PushStarter starter = new PushStarter(app);
        starter.setPushState("0");
        await(() -> server.registeredClients() == 0 && !pushManager.isConnected());

        starter.sendTrigger("14");
        runStartedServices();
        // Gives background work from the trigger time to run before one more pass of services and
        // looper, so a reconnect would have a chance to show.
        Thread.sleep(200);
        await(() -> true);
        assertEquals(0, server.registeredClients());
        assertFalse(pushManager.isConnected());

        starter.setPushState("1");
        await(() -> server.registeredClients() == 1 && pushManager.isRegistered());
    }
}
