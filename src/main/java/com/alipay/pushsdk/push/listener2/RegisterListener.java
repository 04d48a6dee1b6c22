/*
 * Handles register replies from packets accepted by PacketMatcher(2). The receive times are
 * stamped, and the error code is read from the "c" field. For codes 1 and 2, the connection is
 * reset through ConnectionHelper. The manager is always notified of the register result
 * afterwards.
 */
package com.alipay.pushsdk.push.listener2;

import android.util.Log;

import com.alipay.pushsdk.push.ConnectionHelper;
import com.alipay.pushsdk.push.PacketMatcher;
import com.alipay.pushsdk.push.PushManager;
import com.alipay.pushsdk.push.connection.ConnectionSettings;
import com.alipay.pushsdk.push.packet.Packet;
import com.alipay.pushsdk.util.log.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterListener implements PacketListener {
	private static final String logTag = LogUtil.makeLogTag(RegisterListener.class);
	private final PushManager pushManager;
	ConnectionHelper connectionHelper;
	
	public RegisterListener(PushManager pushManager) {
		this.pushManager = pushManager;
		// Created once per listener from the manager's context and reused for every reset.
		connectionHelper = new ConnectionHelper(this.pushManager.getContext());
	}
	@Override
	public final void processPacket(Packet packet) {
		if (new PacketMatcher(2).matches(packet)) {
			ConnectionSettings.setLastConnectedTime(System.currentTimeMillis());
			pushManager.setLastReceiveTime(System.currentTimeMillis());
			// Stays -1 only when the JSON fails to parse; a missing "c" key makes optInt return 0.
			int errno=-1;
			String registerData = packet.getData();
			try {
				JSONObject json = new JSONObject(registerData);
				errno = json.optInt("c");
			} catch (JSONException exception) {
				LogUtil.e(exception);
			}
			
			LogUtil.d(Log.VERBOSE, logTag, "processPacket() errno=" + errno);
			if (errno == 1 || errno == 2) {
				connectionHelper.resetConnection();
			}
			// Called for every matched packet, including after a parse failure or a connection
			// reset.
			pushManager.onRegisterResult();
		}
	}
}
