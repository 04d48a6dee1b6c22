/*
 * Sends upgrade messages through the sync channel with sendSync while MainActivity is open, then
 * checks whether an upgrade dialog appears. setUp sets the device id to "device-1". data() builds
 * a 204-status payload addressed to a given utdid, so a matching id and a different id can be
 * compared. The last test sends an "upgrade-rpc" cue instead, and the dialog then shows the
 * gateway's own answer.
 */
package com.alipay.mobile.android.security.upgrade.sync;

import android.provider.Settings;

import com.alipay.mobile.android.security.upgrade.UpgradeTestSupport;
import com.alipay.mobile.android.security.upgrade.service.UpgradeSilentManager;
import com.app.nanjing.metro.launcher.MainActivity;

import gateway.GatewayServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.alipay.mobile.android.security.upgrade.UpgradeTestSupport.await;
import static com.alipay.mobile.android.security.upgrade.UpgradeTestSupport.sendSync;
import static com.alipay.mobile.android.security.upgrade.UpgradeTestSupport.shownDialog;
import static org.junit.Assert.assertNull;

/** Upgrade messages over the sync channel (biz MS-DUPGRADE), with the main screen open. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeSyncManagerTest {
    private GatewayServer gateway;

    @Before
    public void setUp() throws Exception {
        gateway = UpgradeTestSupport.startGateway();
        // Payloads with utdid "device-1" are expected to show a dialog and those with "device-2"
        // to be dropped, so this id is the one the messages are matched against.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
                "device-1");
        // A real main screen is set up so there is a foreground activity for the dialog.
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void tearDown() {
        gateway.stop();
    }

    private static String data(String utdid) throws Exception {
        // The payload offers newestVersion 1.0.10 against currentVersion 1.0.01, with only utdid
        // varying between calls.
        return new JSONObject().put("resultStatus", 204).put("downloadURL", "http://127.0.0.1:1/upgrade/a.apk")
                .put("newestVersion", "1.0.10").put("guideMemo", "new").put("fullMd5", "").put("upgradeVersion", "1.0.10")
                .put("netType", "").put("utdid", utdid).put("currentVersion", "1.0.01").toString();
    }

    @Test
    public void upgradeDataForThisDevicePopsTheDialog() throws Exception {
        sendSync("upgrade-data", data("device-1"));
        await(() -> shownDialog() != null);
    }

    @Test
    public void upgradeDataForAnotherDeviceIsDropped() throws Exception {
        sendSync("upgrade-data", data("device-2"));
        // Waits a fixed time so the message has been handled before checking that nothing
        // happened.
        UpgradeTestSupport.settle(1000);
        assertNull(shownDialog());
        // A dropped message is also not kept as silent-upgrade info for later.
        assertNull(UpgradeSilentManager.getUpgradeInfoForSilent());
    }

    @Test
    public void upgradeCueAsksTheGatewayAndPopsItsAnswer() throws Exception {
        // The gateway then answers with 1.0.10 as the newest version.
        System.setProperty("upgrade.newestVersion", "1.0.10");
        // delayTime and maxRandomTime of "0" ask for the gateway check without waiting.
        sendSync("upgrade-rpc", "{\"delayTime\":\"0\",\"maxRandomTime\":\"0\"}");
        await(() -> shownDialog() != null);
    }
}
