/*
 * Checks the silent download. setUp starts a local gateway and sets newest version 1.0.10, isWifi
 * 1 and silentType 1. It serves a three-byte package and registers a TaskScheduleService whose
 * delayed tasks run at once. It then pushes an "upgrade-rpc" sync message and waits until
 * UpgradeSilentManager holds the silent upgrade info. Each test sets the active network and sends
 * the login broadcast. On Wi-Fi the package lands at the version's path with the served MD5. On
 * mobile data no file appears.
 */
package com.alipay.mobile.android.security.upgrade.service;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alipay.mobile.android.security.upgrade.UpgradeTestSupport;
import com.alipay.mobile.android.security.upgrade.util.MD5Util;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.service.common.TaskScheduleService;

import gateway.GatewayServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import static com.alipay.mobile.android.security.upgrade.UpgradeTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The silent download: an upgrade the server marks silent (isWifi 1, silentType 1) reaches the
 * silent cache through the sync channel; the login broadcast then downloads it on Wi-Fi.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeSilentDriveControllerTest {
    private GatewayServer gateway;
    private Application app;
    private File apk;

    @Before
    public void setUp() throws Exception {
        // startGateway clears every upgrade property first, so only the values set below apply.
        gateway = UpgradeTestSupport.startGateway();
        app = RuntimeEnvironment.getApplication();
        System.setProperty("upgrade.newestVersion", "1.0.10");
        System.setProperty("upgrade.isWifi", "1");
        System.setProperty("upgrade.silentType", "1");
        // The gateway serves these bytes; the MD5 check later compares against them.
        apk = UpgradeTestSupport.servePackage(new byte[]{4, 5, 6});
        // The download starts 120 s after login: run scheduled work at once.
        LauncherApplicationAgent.getInstance().getMicroApplicationContext().registerService(
                TaskScheduleService.class.getName(), new TaskScheduleService() {
                    // One thread; only schedule with a delay is overridden, and it runs the task
                    // at delay 0 in the same unit.
                    private final ScheduledExecutorService now = new ScheduledThreadPoolExecutor(1) {
                        @Override
                        public ScheduledFuture<?> schedule(Runnable command, long delay, TimeUnit unit) {
                            return super.schedule(command, 0, unit);
                        }
                    };

                    @Override
                    public ScheduledExecutorService acquireScheduledExecutor() {
                        return now;
                    }
                });
        // Zero delay and zero random spread, so the check triggered by the sync runs at once.
        UpgradeTestSupport.sendSync("upgrade-rpc", "{\"delayTime\":\"0\",\"maxRandomTime\":\"0\"}");
        // The silent info is stored asynchronously; the tests need it before the login broadcast.
        await(() -> UpgradeSilentManager.getUpgradeInfoForSilent() != null);
    }

    @After
    public void tearDown() {
        // Stops the gateway, so the next test's startGateway starts a fresh one.
        gateway.stop();
    }

    private void network(int type) {
        // Sets a connected, available network of the given type as the active one.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, true));
    }

    @Test
    public void loginOnWifiDownloadsThePackageSilently() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        app.sendBroadcast(new Intent("com.alipay.security.login").setPackage(app.getPackageName()));

        String path = UpdatePackageManager.getInstance().getUpgradeApkFilePath("1.0.10");
        // The file can exist while it is still being written, so the wait also needs the silent
        // download flag for 1.0.10 to clear.
        await(() -> new File(path).isFile() && !UpgradeSilentManager.isSilentDownloading("", "1.0.10"));
        // Equal MD5 sums show the whole package was downloaded.
        assertEquals(MD5Util.md5sum(apk.getPath()), MD5Util.md5sum(path));
    }

    @Test
    public void loginOnMobileDataDownloadsNothing() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        app.sendBroadcast(new Intent("com.alipay.security.login").setPackage(app.getPackageName()));

        // The condition holds at once, so this only idles the main looper; the sleep gives
        // background work 500 ms.
        UpgradeTestSupport.await(() -> true);
        Thread.sleep(500);
        // No file at the version's path means nothing was downloaded on mobile data.
        assertFalse(new File(UpdatePackageManager.getInstance().getUpgradeApkFilePath("1.0.10")).exists());
    }
}
