package com.alipay.mobile.egg.rpc;

import com.alipay.mobile.rome.mpaasapi.SyncService;

/**
 * Sends the egg biz's receipts back through the sync service, so synced data is not pushed again.
 */
final class SyncServiceHelper {
    /**
     * A stateless singleton: each call forwards its arguments unchanged to the current SyncService
     * instance.
     */
    private static final SyncServiceHelper INSTANCE = new SyncServiceHelper();

    static SyncServiceHelper getInstance() {
        return INSTANCE;
    }

    void reportMsgReceived(String userId, String biz, String id) {
        SyncService.getInstance().reportMsgReceived(userId, biz, id);
    }

    void reportCmdReceived(String userId, String biz, String id) {
        SyncService.getInstance().reportCmdReceived(userId, biz, id);
    }

    void reportCmdHandled(String userId, String biz, String id) {
        SyncService.getInstance().reportCmdHandled(userId, biz, id);
    }
}
