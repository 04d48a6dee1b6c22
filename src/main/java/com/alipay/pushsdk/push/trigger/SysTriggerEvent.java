/*
 * Reacts to system triggers through three cases. If no connection has ever been created, a connect
 * starts; if one is live, a heartbeat is sent. If a connection existed but is down, the trigger
 * code decides how to reconnect.
 */
package com.alipay.pushsdk.push.trigger;

import com.alipay.pushsdk.push.PushManager;
import com.alipay.pushsdk.push.ReconnectPolicy;
import com.alipay.pushsdk.push.connection.ConnectionSettings;
import com.alipay.pushsdk.util.TimeUtil;
import com.alipay.pushsdk.util.log.LogUtil;

public final class SysTriggerEvent extends TriggerEvent
{	
	public SysTriggerEvent(PushManager pushManager)
	{
		super(pushManager);
	}

	@Override
	public final void execute()
	{
		long lastCreateConnectTime = this.pushManager.getLastCreateConnectTime();
		long lastConnectedTime = ConnectionSettings.getLastConnectedTime();
		long curTime=System.currentTimeMillis();
		long lostedTime = curTime - lastConnectedTime;
		LogUtil.d("sysTriggerEvent_onExecute isConnected=" + this.pushManager.isConnected() + ", lostedTime=" + lostedTime + 
				", lastConnectedTime=" + TimeUtil.formatTime(lastConnectedTime) + ", lastCreateConnectTime=" + TimeUtil.formatTime(lastCreateConnectTime));
		
		// A zero value means setLastCreateConnectTime was never called; NetTriggerEvent sets it
		// before reconnecting, which moves later events out of this branch.
		if (lastCreateConnectTime == 0)
		{
			LogUtil.d("start connect SysTriggerEvent pushtrack:"+this.trackName);
			this.pushManager.connect();
		}
		else if (this.pushManager.isConnected())
		{
			LogUtil.d("submit heartbeat SysTriggerEvent pushtrack:"+this.trackName);
			this.pushManager.sendHeartBeat();
		}
		else 
		{
			// Code "17", labelled a protect trigger by describeTrigger, forces a full restart.
			// Both timestamps are cleared, ReconnectPolicy is reset and a reconnect runs
			// regardless of the retry count.
			if ("17".equals(getTrigger())) {
				LogUtil.d("start reconnect SysTriggerEvent pushtrack:"+this.trackName);
				this.pushManager.setLastReceiveTime(0);
				ConnectionSettings.setLastConnectedTime(0);
				ReconnectPolicy.reset();
				this.pushManager.reconnect();
			} else {
				LogUtil.d("no connect SysTriggerEvent pushtrack:"+this.trackName);
				// Other codes start a reconnect only when ReconnectPolicy reports a negative retry
				// count; otherwise nothing happens.
				if (ReconnectPolicy.getRetryCount() < 0) {
					LogUtil.d("start reconnect SysTriggerEvent pushtrack:"+this.trackName);
					this.pushManager.reconnect();
				}
			}
		}
	}
}
