/*
 * Stand-in for the mPaaS sync API's command (outside code that can't be had): one synced command of
 * a biz for a user.
 */
package com.alipay.mobile.rome.mpaasapi.model;

public class SyncCommand {
    public String userId;
    public String biz;
    public String id;
}
