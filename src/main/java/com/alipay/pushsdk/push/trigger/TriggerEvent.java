/*
 * Base for connection trigger events. A subclass is built with a PushManager, given a trigger code
 * through setTrigger, and run through runIfAllowed. runIfAllowed calls the subclass's execute only
 * when a network is connected and PushSwitch reports push enabled. Construction also copies the
 * manager's last heartbeat time into the static ConnectionSettings, so each new event overwrites
 * the shared last-connected time.
 */
package com.alipay.pushsdk.push.trigger;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.alipay.pushsdk.push.PushManager;
import com.alipay.pushsdk.push.PushSwitch;
import com.alipay.pushsdk.push.connection.ConnectionSettings;
import com.alipay.pushsdk.util.NetworkUtil;
import com.alipay.pushsdk.util.log.LogUtil;

public abstract class TriggerEvent {
	private String trigger;
	public PushManager pushManager;
	public Context context;
	/**
	 * Public and never assigned in this class; it appears only in log messages of these trigger
	 * classes.
	 */
	public String trackName;
	
	public TriggerEvent(PushManager pushManager) {
		this.pushManager = pushManager;
		this.context = this.pushManager.getContext();
		// A side effect on shared static state: lostedTime in the subclasses is measured from this
		// heartbeat time.
		ConnectionSettings.setLastConnectedTime(this.pushManager.getLastHeartBeatTime());
	}

	public final void setTrigger(String triger) {
		this.trigger = triger;
	}
	
	/**
	 * Maps a trigger code to a log label. Null or empty input returns null, and unlisted codes
	 * return "TRIGER UNKNOW:" plus the code; for example, "99" gives "TRIGER UNKNOW:99 ". Codes 17
	 * and 18 share the same PROTECT label.
	 */
	public static String describeTrigger(String code)
	{
		if (TextUtils.isEmpty(code))
			return null;
		String describeTiger=null;
		if ("0".equals(code)) {
			describeTiger="TRIGER_SERVICE_OPEN 0 ";
		} else if ("1".equals(code)) {
			describeTiger="TRIGER_SERVICE_SETUSER 1 ";
		} else if ("2".equals(code)) {
			describeTiger="TRIGER_SERVICE_SETTING 2 ";
		} else if ("3".equals(code)) {
			describeTiger="TRIGER_SERVICE_DELUSER 3 ";
		} else if ("10".equals(code)) {
			describeTiger="TRIGER_SERVICE_RESTART 10 ";
		} else if ("11".equals(code)) {
			describeTiger="TRIGER_SERVICE_BOOT 11 ";
		} else if ("12".equals(code)) {
			describeTiger="TRIGER_SERVICE_POWER 12 ";
		} else if ("13".equals(code)) {
			describeTiger="TRIGER_SERVICE_PRESENT 13 ";
		} else if ("14".equals(code)) {
			describeTiger="TRIGER_SERVICE_NETSTATE 14 ";
		} else if ("15".equals(code)) {
			describeTiger="TRIGER_SERVICE_SCREEN 15 ";
		} else if ("16".equals(code)) {
			describeTiger="TRIGER_SERVICE_SELFCHECK 16 ";
		} else if ("17".equals(code)) {
			describeTiger="TRIGER_SERVICE_PROTECT 17 ";
		} else if ("18".equals(code)) {
			describeTiger="TRIGER_SERVICE_PROTECT 18 ";
		} else {
			describeTiger="TRIGER UNKNOW:"+code+" ";
		}
		return describeTiger;
	}

	public final String getTrigger() {
		return this.trigger;
	}
	
	/**
	 * The only entry point here that checks the gate; calling execute directly bypasses both
	 * checks.
	 */
	public final void runIfAllowed()
	{
		if (isAllowed()) 
		{
			execute();
			LogUtil.d("pushtrack:"+this.trackName+" done");
		}
		else 
		{
			LogUtil.d("no net or push setting close wont execute pushtrack:"+this.trackName+" done");
		}
	}
	/**
	 * Not final, so subclasses may replace the gate.
	 */
	public boolean isAllowed()
	{
		boolean netState=isNetworkConnected();
		// PushSwitch is consulted only when the network is up, so with no network, settingState is
		// logged as true without being checked.
		boolean settingState=true;
		boolean allowed;
		if (!netState) {
			allowed=false;
		} else {
			settingState=isPushEnabled();
			allowed=settingState;
		}
		LogUtil.d("networkState:"+netState+" settingState:"+settingState+" checkState is "+allowed);
		return allowed;
	}
	public final boolean isNetworkConnected()
	{
		boolean net = false;
		ConnectivityManager connectivity = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
		// A null active network returns false without asking NetworkUtil; otherwise, the result
		// comes from NetworkUtil alone, not from activeNetwork.isConnected().
		if (activeNetwork != null)
		{
			net = NetworkUtil.isConnected(this.context);
			LogUtil.d("Network_Type=" + activeNetwork.getTypeName() + ", Network_State = " + activeNetwork.getState() + ", net=" + net + ", isconnected=" + activeNetwork.isConnected());
		}
		return net;
	}
	
	private boolean isPushEnabled()
	{
		return new PushSwitch(this.context).isEnabled();
	}
	public abstract void execute();
}
