package com.alipay.mobile.upgrade.service.normal.impl;

import com.alipay.mobileappcommon.biz.rpc.client.upgrade.model.ClientUpgradeRes;
import com.mpaas.mpaasadapter.api.upgrade.MPUpgrade;

import gateway.GatewayServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.alipay.mobile.android.security.upgrade.UpgradeTestSupport.servePackage;
import static com.alipay.mobile.android.security.upgrade.UpgradeTestSupport.startGateway;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The upgrade check as the main screen and the About screen run it: new MPUpgrade().fastGetClientUpgradeRes(). */
@RunWith(RobolectricTestRunner.class)
public class CheckVersionServiceImplTest {
    private GatewayServer gateway;

    @Before
    public void setUp() throws Exception {
        gateway = startGateway();
    }

    @After
    public void tearDown() {
        gateway.stop();
    }

    @Test
    public void checkAnswersNoneOptionalOrForcedFromTheServersVersions() throws Exception {
        // The app is 1.0.01 (manifest versionName).
        System.setProperty("upgrade.newestVersion", "1.0.01");
        assertEquals(201, new MPUpgrade().fastGetClientUpgradeRes().resultStatus.intValue());

        servePackage(new byte[]{1, 2, 3});
        System.setProperty("upgrade.newestVersion", "1.0.10");
        ClientUpgradeRes optional = new MPUpgrade().fastGetClientUpgradeRes();
        assertEquals(202, optional.resultStatus.intValue());
        assertEquals("1.0.10", optional.newestVersion);
        assertTrue(optional.downloadURL.endsWith("/upgrade/app-1.0.10.apk"));
        assertEquals("5289df737df57326fcdd22597afb1fac", optional.fullMd5);

        System.setProperty("upgrade.minVersion", "1.0.02");
        assertEquals(203, new MPUpgrade().fastGetClientUpgradeRes().resultStatus.intValue());
    }

    @Test
    public void checkWithTheGatewayDownGivesNoResult() {
        gateway.stop();
        assertNull(new MPUpgrade().fastGetClientUpgradeRes());
    }
}
