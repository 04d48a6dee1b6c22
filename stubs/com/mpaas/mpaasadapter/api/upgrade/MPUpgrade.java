/*
 * Stand-in for the mPaaS upgrade adapter (outside code that can't be had): the app's entry to the
 * upgrade bundle. fastGetClientUpgradeRes() hands on to the bundle's CheckVersionServiceImpl, which
 * asks the gateway's ClientUpgradeFacade on the caller's thread; null when the check fails.
 */
package com.mpaas.mpaasadapter.api.upgrade;

import com.alipay.mobile.upgrade.service.normal.impl.CheckVersionServiceImpl;
import com.alipay.mobileappcommon.biz.rpc.client.upgrade.model.ClientUpgradeRes;

public class MPUpgrade {

    public ClientUpgradeRes fastGetClientUpgradeRes() {
        return new CheckVersionServiceImpl().getClientUpgradeRes();
    }
}
