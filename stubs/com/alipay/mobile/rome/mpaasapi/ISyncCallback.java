/*
 * Stand-in for the mPaaS sync API's callback (outside code that can't be had): a biz's receiver of
 * synced messages and commands.
 */
package com.alipay.mobile.rome.mpaasapi;

import com.alipay.mobile.rome.mpaasapi.model.SyncCommand;
import com.alipay.mobile.rome.mpaasapi.model.SyncMessage;

public interface ISyncCallback {
    void onReceiveMessage(SyncMessage syncMessage);

    void onReceiveCommand(SyncCommand syncCommand);
}
