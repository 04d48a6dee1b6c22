/*
 * Stand-in for the mPaaS sync API's message (outside code that can't be had): one synced message
 * of a biz for a user; msgData is its JSON text.
 */
package com.alipay.mobile.rome.mpaasapi.model;

public class SyncMessage {
    public String userId;
    public String biz;
    public String id;
    public String msgData;
}
