/*
 * Stand-in for the mPaaS sync service (outside code that can't be had): the long link that pushes
 * sync data belongs to a server, so data arrives through dispatch (the server's part). Each biz's
 * callback is the one its module declares, as its bundle's metadata would; the receipts the
 * callbacks report are logged as they would be sent back.
 */
package com.alipay.mobile.rome.mpaasapi;

import android.util.Log;

import com.alipay.mobile.rome.mpaasapi.model.SyncCommand;
import com.alipay.mobile.rome.mpaasapi.model.SyncMessage;

import java.util.HashMap;
import java.util.Map;

public class SyncService {
    /** Biz name to callback class name, as the modules declare them. */
    static final Map<String, String> CALLBACKS = new HashMap<>();

    static {
        CALLBACKS.put("EGG", "com.alipay.mobile.egg.rpc.SyncCallbackImpl");
    }

    private static final SyncService INSTANCE = new SyncService();
    private final Map<String, ISyncCallback> callbacks = new HashMap<>();

    public static SyncService getInstance() {
        return INSTANCE;
    }

    private synchronized ISyncCallback callback(String biz) {
        ISyncCallback callback = callbacks.get(biz);
        if (callback == null && CALLBACKS.containsKey(biz)) {
            try {
                callback = (ISyncCallback) Class.forName(CALLBACKS.get(biz)).newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(biz, e);
            }
            callbacks.put(biz, callback);
        }
        return callback;
    }

    /** Hands a message the long link received to its biz's callback. */
    public void dispatch(SyncMessage message) {
        ISyncCallback callback = callback(message.biz);
        if (callback != null) {
            callback.onReceiveMessage(message);
        }
    }

    /** Hands a command the long link received to its biz's callback. */
    public void dispatch(SyncCommand command) {
        ISyncCallback callback = callback(command.biz);
        if (callback != null) {
            callback.onReceiveCommand(command);
        }
    }

    public void reportMsgReceived(String userId, String biz, String id) {
        Log.i("SyncService", "msg received " + userId + " " + biz + " " + id);
    }

    public void reportCmdReceived(String userId, String biz, String id) {
        Log.i("SyncService", "cmd received " + userId + " " + biz + " " + id);
    }

    public void reportCmdHandled(String userId, String biz, String id) {
        Log.i("SyncService", "cmd handled " + userId + " " + biz + " " + id);
    }
}
