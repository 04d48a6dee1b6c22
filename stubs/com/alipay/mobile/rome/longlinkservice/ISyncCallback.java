/*
 * Stand-in for the mPaaS long-link sync callback (outside code that can't be had).
 */
package com.alipay.mobile.rome.longlinkservice;

import com.alipay.mobile.rome.longlinkservice.syncmodel.SyncCommand;
import com.alipay.mobile.rome.longlinkservice.syncmodel.SyncMessage;

public interface ISyncCallback {

    void onReceiveMessage(SyncMessage syncMessage);

    void onReceiveCommand(SyncCommand syncCommand);
}
