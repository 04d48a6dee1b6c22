package com.alipay.mobile.upgrade.service.normal.impl;

import com.mpaas.mpaasadapter.api.upgrade.MPUpgrade;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.alipay.mobile.android.security.upgrade.UpgradeTestSupport.startGateway;
import static org.junit.Assert.assertNull;

/** The upgrade check as the main screen and the About screen run it: new MPUpgrade().fastGetClientUpgradeRes(). */
@RunWith(RobolectricTestRunner.class)
public class CheckVersionServiceImplTest {

    @Test
    public void checkWithTheGatewayDownGivesNoResult() throws Exception {
        // The gateway is started and stopped at once, so the check's request finds nothing
        // listening; the check must then give null rather than throw.
        startGateway().stop();
        assertNull(new MPUpgrade().fastGetClientUpgradeRes());
    }
}
