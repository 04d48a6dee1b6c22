/*
 * Holds the server's upgrade-check answer in public fields. resultStatus is boxed and so can be
 * null, unlike the int fields isWifi and silentType.
 */
package com.alipay.mobileappcommon.biz.rpc.client.upgrade.model;

/**
 * 升级检查结果. resultStatus: 201 no update, 202/204 optional, 203/206 forced.
 */
public class ClientUpgradeRes {
    public Integer resultStatus;
    public String memo;
    public String guideMemo;
    public String downloadURL;
    public String fullMd5;
    public String newestVersion;
    public String upgradeVersion;
    public String netType;
    public String userId;
    public int isWifi;
    public int silentType;
}
