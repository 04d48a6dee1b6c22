/*
 * Stand-in for the mPaaS long-link sync service (the client of a sync server that can't be had):
 * keeps the registered businesses and their callbacks; a message the long link delivers through
 * onMessage reaches the callback of its biz when that biz is registered. Receipts go nowhere.
 */
package com.alipay.mobile.rome.longlinkservice;

import android.os.Bundle;

import com.alipay.mobile.framework.service.ext.ExternalService;
import com.alipay.mobile.rome.longlinkservice.syncmodel.SyncMessage;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class LongLinkSyncService extends ExternalService {
    private final Set<String> bizs = ConcurrentHashMap.newKeySet();
    private final Map<String, ISyncCallback> callbacks = new ConcurrentHashMap<>();

    @Override
    protected void onCreate(Bundle bundle) {
    }

    @Override
    protected void onDestroy(Bundle bundle) {
    }

    public void registerBiz(String biz) {
        bizs.add(biz);
    }

    public void registerBizCallback(String biz, ISyncCallback callback) {
        callbacks.put(biz, callback);
    }

    public void reportMsgReceived(String userId, String biz, String id) {
    }

    /** The long link's receiving end: hands a pushed message to its business. */
    public void onMessage(SyncMessage message) {
        ISyncCallback callback = callbacks.get(message.biz);
        if (bizs.contains(message.biz) && callback != null) {
            callback.onReceiveMessage(message);
        }
    }
}
