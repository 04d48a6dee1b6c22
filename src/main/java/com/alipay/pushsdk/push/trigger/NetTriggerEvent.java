/*
 * Reacts to a network trigger. A live connection is probed with a heartbeat. Otherwise, the
 * connect-attempt time is recorded, the session is reset and a reconnect is started.
 */
package com.alipay.pushsdk.push.trigger;

import com.alipay.pushsdk.push.PushManager;
import com.alipay.pushsdk.push.connection.ConnectionSettings;
import com.alipay.pushsdk.util.TimeUtil;
import com.alipay.pushsdk.util.log.LogUtil;

public final class NetTriggerEvent extends TriggerEvent
{
	public NetTriggerEvent(PushManager pushManager)
	{
		super(pushManager);
	}

	@Override
	public final void execute()
	{
		long lastConnectedTime = ConnectionSettings.getLastConnectedTime();
		// This value is only logged; the branch below depends on isConnected alone.
		long lostedTime = System.currentTimeMillis() - lastConnectedTime;
		LogUtil.d("netTriggerEvent_onExecute lostedTime=" + lostedTime + ", isConnected=" + this.pushManager.isConnected() + ", lastConnectedTime=" + 
			TimeUtil.formatTime(lastConnectedTime)+" pushtrack"+this.trackName);
		
		if (this.pushManager.isConnected())
		{
			LogUtil.d("submit heartbeat SysTriggerNetChange pushtrack"+this.trackName);
			this.pushManager.sendHeartBeat();
		}
		else
		{
			LogUtil.d("start reconnect SysTriggerNetChange pushtrack"+this.trackName);
			// Recording the attempt time first keeps lastCreateConnectTime non-zero, so
			// SysTriggerEvent will not treat the link as never created.
			this.pushManager.setLastCreateConnectTime(System.currentTimeMillis());
			PushManager.resetSession();
			this.pushManager.reconnect();
		}
	}
}
