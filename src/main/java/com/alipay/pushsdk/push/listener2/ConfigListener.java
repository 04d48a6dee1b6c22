/*
 * Applies server-pushed configuration from packets accepted by PacketMatcher(14). The packet data
 * is parsed as JSON, and its "ServerCfg" string is parsed again as a nested JSON object. From that
 * object, a non-empty token is stored and forwarded to a service in the host package. Keep-alive,
 * reconnect, heartbeat-timeout and two control flags are then written into the static
 * ConnectionSettings, and a non-empty server list goes to ConnectionHelper. A JSON error at either
 * level is logged and stops processing, so none of the settings are changed.
 */
package com.alipay.pushsdk.push.listener2;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alipay.pushsdk.push.PushAppInfo;
import com.alipay.pushsdk.push.PushManager;
import com.alipay.pushsdk.push.ConnectionHelper;
import com.alipay.pushsdk.push.PacketMatcher;
import com.alipay.pushsdk.push.connection.ConnectionSettings;
import com.alipay.pushsdk.push.packet.Packet;
import com.alipay.pushsdk.util.log.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigListener implements PacketListener {
	private static final String logTag = LogUtil.makeLogTag(ConfigListener.class);
	private final PushManager pushManager;
	public ConfigListener(PushManager pushManager) {
		this.pushManager = pushManager;
	}
	@Override
	public final void processPacket(Packet packet) {
		if (new PacketMatcher(14).matches(packet)) {
			String cfgData = packet.getData();
			try {
				JSONObject json = new JSONObject(cfgData);
				// optString yields an empty string when the key is missing, which makes the nested
				// parse below fail and get logged.
				String linkHold = json.optString("ServerCfg");
				LogUtil.d(Log.DEBUG, logTag, "processPacket() ServerCfg=" + linkHold);
				applyServerCfg(linkHold);
			} catch (JSONException exception) {
				LogUtil.e(exception);
			}
		}
	}
	
	private void applyServerCfg(String linkHold) {
		try {
			// Within this method, only this constructor throws JSONException; the opt* reads below
			// fall back to defaults instead.
			JSONObject json = new JSONObject(linkHold);
			String appToken = json.optString("adToken");
			if (appToken != null && appToken.length() > 0) {
				new PushAppInfo(pushManager.getContext()).setAppToken(appToken);
				// pass the new token to the app's registration service
				Context ctx=pushManager.getContext();
				// For a package "com.example.app", the action becomes
				// "com.example.app.push.action.REGISTRATION_ID".
				String expectAction=ctx.getPackageName()+ ".push.action.REGISTRATION_ID";
				Intent intent=new Intent(expectAction);
				// Setting the package keeps the intent inside the host app rather than letting any
				// app that declares the action receive it.
				intent.setPackage(ctx.getPackageName());
				intent.putExtra("push_adtoken", appToken);
				intent.addCategory(ctx.getPackageName());
				ctx.startService(intent);
				LogUtil.d(Log.DEBUG, logTag, "CfgPacketListenerImpl startService with appToken=" + appToken +" action:"+intent.getAction());
			}
			
			// optInt returns 0 for a missing or non-numeric key, so an absent keepLiveTime or
			// reconnectTime resets that setting to 0.
			ConnectionSettings.setKeepLiveTime(json.optInt("keepLiveTime"));
			ConnectionSettings.setReconnectTime(json.optInt("reconnectTime"));
			String serverList = json.optString("serverList");
			if (serverList != null && serverList.length() > 0) {
				ConnectionHelper connHelper = new ConnectionHelper(pushManager.getContext());
				connHelper.setServerList(serverList);
			}
			
			String heartTimeout = json.optString("heartTimeout");
			if (heartTimeout != null && heartTimeout.length() > 0) {
				ConnectionSettings.setHeartTimeout(Integer.parseInt(heartTimeout));
			}
			
			String ctrlSelf = json.optString("ctrlSelf");
			// Only the text "false", in any letter case, turns the flag off; a missing key or any
			// other value turns it on.
			if (ctrlSelf != null && ctrlSelf.equalsIgnoreCase("false")) {
				ConnectionSettings.setCtrlSelf(false);
			} else {
				ConnectionSettings.setCtrlSelf(true);
			}
			
			String ctrlAlways = json.optString("ctrlAlways");
			if (ctrlAlways != null && ctrlAlways.equalsIgnoreCase("false")) {
				ConnectionSettings.setCtrlAlways(false);
			} else {
				ConnectionSettings.setCtrlAlways(true);
			}
			LogUtil.d(Log.INFO, logTag, "parseCfgLinkHold ctrlAlways=" + ConnectionSettings.isCtrlAlways() + ", ctrlSelf=" + ConnectionSettings.isCtrlSelf());
			LogUtil.d(Log.DEBUG, logTag, "parseCfgLinkHold() reconnectTime=" + ConnectionSettings.getReconnectTime() + 
					"s, keepLiveTime=" + ConnectionSettings.getKeepLiveTime() + "s, serverList=" + serverList);
		} catch (JSONException exception) {
			LogUtil.e(exception);
		}
	}
}
