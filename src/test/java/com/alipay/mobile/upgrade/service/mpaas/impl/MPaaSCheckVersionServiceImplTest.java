/*
 * Runs the check service twice against a local gateway that reports 1.0.10 as newest, and records
 * each callback as one word in outcomes. By default the second optional upgrade is held back
 * ("limit"). With config.AppUpdate_Interval set to "0", both checks show the dialog. tearDown
 * stops the gateway and clears the interval property.
 */
package com.alipay.mobile.upgrade.service.mpaas.impl;

import android.app.Activity;

import com.alipay.mobile.android.security.upgrade.UpgradeTestSupport;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.upgrade.service.mpaas.MPaaSCheckVersionService;
import com.alipay.mobileappcommon.biz.rpc.client.upgrade.model.ClientUpgradeRes;

import gateway.GatewayServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.alipay.mobile.android.security.upgrade.UpgradeTestSupport.await;
import static org.junit.Assert.assertEquals;

/** The mPaaS check API: an optional (202) upgrade is shown again only after the reminder interval. */
@RunWith(RobolectricTestRunner.class)
public class MPaaSCheckVersionServiceImplTest {
    private GatewayServer gateway;
    /**
     * A copy-on-write list, because the test thread reads it while callbacks are being added.
     */
    private final List<String> outcomes = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        gateway = UpgradeTestSupport.startGateway();
        System.setProperty("upgrade.newestVersion", "1.0.10");
    }

    @After
    public void tearDown() {
        gateway.stop();
        // Cleared so an interval set by one test does not carry into another.
        System.clearProperty("config.AppUpdate_Interval");
    }

    /**
     * Both checks share one activity and one callback, and the method returns the recorded words
     * in call order.
     */
    private List<String> checkTwice() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MPaaSCheckVersionService service = LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .getExtServiceByInterface(MPaaSCheckVersionService.class.getName());
        service.setMPaaSCheckCallBack(new Outcomes());
        // Waits for the i-th outcome before starting the next check, so the second check runs
        // after the first has finished.
        for (int i = 1; i <= 2; i++) {
            service.checkNewVersion(activity);
            // A final copy of i, since the lambda needs an effectively final value.
            int done = i;
            await(() -> outcomes.size() == done);
        }
        return outcomes;
    }

    @Test
    public void optionalUpgradeIsHeldBackForThreeDaysByDefault() throws Exception {
        // With no interval configured, the first check shows the dialog and the second is limited.
        assertEquals("[show, limit]", checkTwice().toString());
    }

    @Test
    public void configuredIntervalReplacesTheDefault() throws Exception {
        // An interval of "0" lets the second check show the dialog again.
        System.setProperty("config.AppUpdate_Interval", "0");
        assertEquals("[show, show]", checkTwice().toString());
    }

    private class Outcomes implements MPaaSCheckVersionService.MPaaSCheckCallBack {
        /**
         * Records nothing, so only the result of each check is compared.
         */
        public void startCheck() {
        }

        public void onException(Throwable throwable) {
            outcomes.add("exception");
        }

        public void isUpdating() {
            outcomes.add("updating");
        }

        public void alreadyDownloaded(Activity activity, ClientUpgradeRes res, boolean isForceUpgrade) {
            outcomes.add("downloaded");
        }

        public void showUpgradeDialog(Activity activity, ClientUpgradeRes res, boolean isForceUpgrade) {
            outcomes.add("show");
        }

        public void onLimit(Activity activity, ClientUpgradeRes res, String intervalTimeStr) {
            outcomes.add("limit");
        }

        public void dealDataInValid(Activity activity, ClientUpgradeRes res) {
            outcomes.add("invalid");
        }

        public void dealHasNoNewVersion(Activity activity, ClientUpgradeRes res) {
            outcomes.add("none");
        }
    }
}
