/*
 * Pairs an upgrade response with a label naming the channel that delivered it.
 */
package com.alipay.mobile.android.security.upgrade.info;

import com.alipay.mobileappcommon.biz.rpc.client.upgrade.model.ClientUpgradeRes;

/**
 * 升级信息及其来源 ("upgrade_from_login" / "upgrade_from_sync")
 */
public class ClientUpgradeResWrap {
    public ClientUpgradeRes clientUpgradeRes;
    public String dataSourceType;
}
