/*
 * Plain holder for an upgrade pushed over sync, checked by UpdateUtils.checkSyncDataIsValid and
 * turned into a ClientUpgradeRes by UpdateUtils.convert.
 */
package com.alipay.mobile.android.security.upgrade.info;

/**
 * sync 通道下发的升级信息
 */
public class UpgradeSyncInfo {
    public int resultStatus;
    public String downloadURL;
    public String newestVersion;
    public String guideMemo;
    public String fullMd5;
    public String upgradeVersion;
    public String netType;
    public String utdid;
    public String userId;
    public String currentVersion;
    public int syncUpgradeSleepTime;
    /**
     * An int flag rather than a boolean; convert copies it unchanged.
     */
    public int isWifi;
    public int silentType;

    @Override
    public String toString() {
        // Lists every field except guideMemo and fullMd5, so logged text leaves out the memo and
        // the checksum.
        return "UpgradeSyncInfo{resultStatus=" + resultStatus + ", downloadURL=" + downloadURL
                + ", newestVersion=" + newestVersion + ", upgradeVersion=" + upgradeVersion + ", netType=" + netType
                + ", utdid=" + utdid + ", userId=" + userId + ", currentVersion=" + currentVersion
                + ", syncUpgradeSleepTime=" + syncUpgradeSleepTime + ", isWifi=" + isWifi + ", silentType=" + silentType + "}";
    }
}
