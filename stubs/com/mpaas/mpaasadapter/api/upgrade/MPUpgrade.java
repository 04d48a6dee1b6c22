/*
 * Stand-in for the mPaaS upgrade adapter (outside code that can't be had): the app's entry to the
 * upgrade bundle. fastGetClientUpgradeRes() asks the gateway's ClientUpgradeFacade for the newest
 * version on the caller's thread; null when the check fails.
 */
package com.mpaas.mpaasadapter.api.upgrade;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.service.common.RpcService;
import com.alipay.mobileappcommon.biz.rpc.client.upgrade.ClientUpgradeFacade;
import com.alipay.mobileappcommon.biz.rpc.client.upgrade.model.ClientUpgradeReq;
import com.alipay.mobileappcommon.biz.rpc.client.upgrade.model.ClientUpgradeRes;

public class MPUpgrade {

    public ClientUpgradeRes fastGetClientUpgradeRes() {
        // Interim: the bundle's CheckVersionServiceImpl takes this over once it compiles.
        try {
            RpcService rpcService = LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                    .getExtServiceByInterface(RpcService.class.getName());
            return rpcService.getRpcProxy(ClientUpgradeFacade.class).versionUpdateCheck(new ClientUpgradeReq());
        } catch (RuntimeException e) {
            return null;
        }
    }
}
