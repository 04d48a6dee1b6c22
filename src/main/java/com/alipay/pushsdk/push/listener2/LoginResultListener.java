/*
 * Handles login replies accepted by PacketMatcher(0). The manager is marked logged in and the
 * receive times are stamped before the data is parsed. Only a JSON "result" of "100" lets the
 * heartbeat start. Any other result still leaves the logged-in flag set.
 */
package com.alipay.pushsdk.push.listener2;

import android.util.Log;

import com.alipay.pushsdk.push.PacketMatcher;
import com.alipay.pushsdk.push.PushManager;
import com.alipay.pushsdk.push.connection.ConnectionSettings;
import com.alipay.pushsdk.push.packet.Packet;
import com.alipay.pushsdk.util.log.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginResultListener implements PacketListener {
	private static final String logTag = LogUtil.makeLogTag(LoginResultListener.class);

	private final PushManager pushManager;

	public LoginResultListener(PushManager pushManager) {
		this.pushManager = pushManager;
	}
	
	@Override
	public final void processPacket(Packet packet) {
		if (new PacketMatcher(0).matches(packet)) {
			pushManager.setLoggedIn(true);
			ConnectionSettings.setLastConnectedTime(System.currentTimeMillis());
			pushManager.setLastReceiveTime(System.currentTimeMillis());
			// Stays true on a JSON error, so a malformed login reply clears the logged-in flag yet
			// still starts the heartbeat.
			boolean startHeartBeat = true;
			String loginData = packet.getData();
			try {
				JSONObject json = new JSONObject(loginData);
				String result = json.optString("result");
				if (result != null && result.equals("100")) {
					LogUtil.d(Log.DEBUG, logTag, "processPacket result=100");
				} else {
					startHeartBeat = false;
				}
				// Reached only after a successful parse, whatever the result code.
				PushManager.resetSession();
			} catch (JSONException exception) {
				pushManager.setLoggedIn(false);
				LogUtil.e(exception);
			}
			if (startHeartBeat) {
				pushManager.startHeartBeat();
			}
		}
	}
}
