package com.alipay.mobileappcommon.biz.rpc.client.upgrade.model;

/**
 * 升级检查请求: the user and the client's own version, which the server compares with the newest one.
 */
public class ClientUpgradeReq {
    /**
     * Plain public fields with no accessors; callers fill them directly.
     */
    public String userId;
    public String productVersion;
}
