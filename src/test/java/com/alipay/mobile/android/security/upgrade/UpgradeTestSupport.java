package com.alipay.mobile.android.security.upgrade;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.content.FileProvider;

import com.alipay.mobile.android.security.upgrade.download.normal.UpgradeExternalDownloadIntentService;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.service.common.RpcService;
import com.alipay.mobile.rome.longlinkservice.LongLinkSyncService;
import com.alipay.mobile.rome.longlinkservice.syncmodel.SyncMessage;
import com.alipay.mobile.upgrade.ui.UpdateCommonDialog;

import gateway.GatewayServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared by the upgrade tests: the gateway with its upgrade settings, and waiting on real threads. */
public final class UpgradeTestSupport {
    /**
     * Every system property these tests set. startGateway clears them all so one test's settings
     * never reach the next.
     */
    private static final String[] SETTINGS = {"upgrade.newestVersion", "upgrade.minVersion", "upgrade.optionalStatus",
            "upgrade.forcedStatus", "upgrade.apk", "upgrade.isWifi", "upgrade.silentType", "config.UPDATE_CHECK_MD5",
            "config.SilentCanDownload", RpcService.GATEWAY_SETTING};

    private UpgradeTestSupport() {
    }

    /** Starts the gateway on a free port, points the app at it and clears the upgrade settings. */
    public static GatewayServer startGateway() throws IOException {
        for (String setting : SETTINGS) {
            System.clearProperty(setting);
        }
        // Port 0 lets the system pick a free port, and url() reports the one chosen.
        GatewayServer gateway = new GatewayServer().start(0);
        System.setProperty(RpcService.GATEWAY_SETTING, gateway.url());
        return gateway;
    }

    /**
     * FileProvider keeps each authority's roots in a static cache, made from the first test's
     * files dir; each test that installs starts and ends without it.
     */
    public static void forgetFileProviderRoots() {
        // Clearing the map drops the roots of every authority, not only the bundle's.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /** A package for the gateway to serve. */
    public static File servePackage(byte[] bytes) throws IOException {
        File apk = File.createTempFile("upgrade", ".apk");
        // The temporary package is removed only when the JVM exits.
        apk.deleteOnExit();
        Files.write(apk.toPath(), bytes);
        System.setProperty("upgrade.apk", apk.getPath());
        return apk;
    }

    /** Pushes a message of the given type over the long link under the upgrade biz. */
    public static void sendSync(String type, String data) throws JSONException {
        JSONObject pl = new JSONObject().put("type", type).put("data", data);
        SyncMessage message = new SyncMessage();
        message.biz = "MS-DUPGRADE";
        // nanoTime gives each call its own id.
        message.id = String.valueOf(System.nanoTime());
        // The payload nests twice. msgData is a JSON array whose first object holds pl, and pl is
        // itself the type and data as a JSON string.
        message.msgData = new JSONArray().put(new JSONObject().put("pl", pl.toString())).toString();
        LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .<LongLinkSyncService>getExtServiceByInterface(LongLinkSyncService.class.getName()).onMessage(message);
    }

    /**
     * Runs the main looper, its clock running ahead of real time, until the condition holds (work on
     * other threads goes on meanwhile).
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // 20 s of real time bounds the wait, and a timeout fails the test rather than returning.
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(20);
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round advances the looper clock 100 ms but sleeps only 20 ms. Delayed posts
            // therefore come due about five times faster than real time.
            shadowOf(getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // A final idle runs whatever the last round posted.
        shadowOf(getMainLooper()).idle();
    }

    /** Waits for the next start of the bundle's download service (other services started meanwhile are passed over). */
    public static Intent nextDownloadStart() throws InterruptedException {
        Intent[] found = new Intent[1];
        await(() -> {
            // Every started service looked at here is consumed, so a skipped one is gone for later
            // callers.
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                if (UpgradeExternalDownloadIntentService.class.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The bundle's upgrade dialog now showing, if any. */
    public static Dialog shownDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof UpdateCommonDialog && dialog.isShowing()) {
                return dialog;
            }
        }
        return null;
    }

    /** Gives work started on other threads time to finish, running the main looper meanwhile. */
    public static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // Measured in real time, not looper time, and the looper clock runs ahead meanwhile.
        await(() -> System.currentTimeMillis() > end);
    }
}
