/*
 * Plain holder for upgrade fields, copied into a ClientUpgradeRes by UpdateUtils.convert.
 */
package com.alipay.mobile.android.security.upgrade.info;

/**
 * 广播带来的升级信息
 */
public class UpdateInfo {
    public String downloadURL;
    public String guideMemo;
    public String newestVersion;
    public String fullMd5;
    public String upgradeVersion;
    public int resultStatus;
}
