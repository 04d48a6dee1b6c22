package com.alipay.pushsdk;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.alipay.pushsdk.push.PushManager;
import com.app.nanjing.metro.launcher.sp.SystemSP;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import pushserver.PushServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Host side of the push tests: the push server replacement on a free port (the app's setting
 * "push.server" points at it), and the services the app starts, run as Android would.
 */
public final class PushHost {
    /**
     * Holds only static helpers; never instantiated.
     */
    private PushHost() {
    }

    /** Starts the push server, points the app at it and lets the app's start run until it has its token. */
    public static PushServer startServer() throws IOException {
        // SystemSP keeps the first test's context in a static; each test starts from its own
        ReflectionHelpers.setStaticField(SystemSP.class, "instance", null);
        // Port 0 takes any free port. Its address reaches the app through the "push.server"
        // property.
        PushServer server = new PushServer().start(0);
        System.setProperty("push.server", server.address());
        // Done only when the client is registered and holds a non-empty delivery token.
        await(() -> PushManager.getInstance(RuntimeEnvironment.getApplication()).isRegistered()
                && !SystemSP.getInstance().getDeliveryToken().isEmpty());
        return server;
    }

    public static void stopServer(PushServer server) throws IOException {
        // The client disconnects before the server stops; the address is cleared last so the next
        // start publishes its own.
        PushManager.getInstance(RuntimeEnvironment.getApplication()).disconnect();
        server.stop();
        System.clearProperty("push.server");
    }

    /** Runs each service the app has started: the one its intent resolves to in the manifest. */
    public static void runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // Loops until nothing is left, so services started by a service being run are run too.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
            try {
                Class<? extends Service> service = Class.forName(info.serviceInfo.name).asSubclass(Service.class);
                // Each service gets create and a single start command, startId 1.
                Robolectric.buildService(service, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Lets the app run (main looper, started services, its threads) until the condition holds. */
    public static void await(BooleanSupplier condition) {
        // Five-second deadline on the monotonic clock.
        long end = System.nanoTime() + 5_000_000_000L;
        while (true) {
            // Services run first, then the looper, so work either one posts is done before the
            // check.
            runStartedServices();
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Checked after the condition, so a condition that holds at the deadline still passes.
            assertTrue("timed out", System.nanoTime() < end);
            try {
                // The short sleep gives the app's own threads time to progress between rounds.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
