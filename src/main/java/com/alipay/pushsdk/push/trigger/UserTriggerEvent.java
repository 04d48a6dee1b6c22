/*
 * Starts the push connection on a user trigger. A reconnect is used when the manager is not
 * registered and the ctrlAlways flag (written by ConfigListener) is off; otherwise, a plain
 * connect is used.
 */
package com.alipay.pushsdk.push.trigger;

import com.alipay.pushsdk.push.PushManager;
import com.alipay.pushsdk.push.connection.ConnectionSettings;
import com.alipay.pushsdk.util.log.LogUtil;

public final class UserTriggerEvent extends TriggerEvent
{
	public UserTriggerEvent(PushManager pushManager)
	{
		super(pushManager);
	}

	@Override
	public final void execute()
	{
		if(!pushManager.isRegistered()&&!ConnectionSettings.isCtrlAlways()){
			pushManager.reconnect();
			LogUtil.d("usertrigger onExecute push reconnect pushtrack:"+this.trackName);
		}else{
			pushManager.connect();
			LogUtil.d("usertrigger onExecute push connect pushtrack:"+this.trackName);
		}
	}
}
