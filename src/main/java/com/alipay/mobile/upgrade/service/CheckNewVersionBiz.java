/*
 * Asks the server whether a newer client exists. It finds the RPC service in the launcher's
 * micro-application context, sends the request built by UpdateUtils through a ClientUpgradeFacade
 * proxy and returns the server's answer as it is.
 */
package com.alipay.mobile.upgrade.service;

import com.alipay.mobile.android.security.upgrade.util.UpdateUtils;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.service.common.RpcService;
import com.alipay.mobileappcommon.biz.rpc.client.upgrade.ClientUpgradeFacade;
import com.alipay.mobileappcommon.biz.rpc.client.upgrade.model.ClientUpgradeRes;

/**
 * 升级检查 RPC
 */
public class CheckNewVersionBiz {

    public ClientUpgradeRes checkNewVersion() {
        RpcService rpcService = (RpcService) LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .findServiceByInterface(RpcService.class.getName());
        return rpcService.getRpcProxy(ClientUpgradeFacade.class).versionUpdateCheck(UpdateUtils.buildClientUpgradeReq());
    }
}
