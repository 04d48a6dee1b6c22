/*
 * RPC contract for the upgrade check. CheckNewVersionBiz calls it through the RPC service's proxy,
 * which maps the method to the operation type in its annotation.
 */
package com.alipay.mobileappcommon.biz.rpc.client.upgrade;

import com.alipay.mobile.framework.service.annotation.OperationType;
import com.alipay.mobileappcommon.biz.rpc.client.upgrade.model.ClientUpgradeReq;
import com.alipay.mobileappcommon.biz.rpc.client.upgrade.model.ClientUpgradeRes;

/**
 * 客户端升级检查 RPC
 */
public interface ClientUpgradeFacade {

    @OperationType("mobileappcommon.client.upgrade.versionUpdateCheck")
    ClientUpgradeRes versionUpdateCheck(ClientUpgradeReq req);
}
