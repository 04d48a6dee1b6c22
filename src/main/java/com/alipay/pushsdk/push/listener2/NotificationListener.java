/*
 * Shows pushed notifications from packets accepted by PacketMatcher(4) and acknowledges them.
 * After the receive times are stamped, non-empty data is parsed into a NotifierInfo and passed to
 * NotificationHelper with a package-scoped action. When PushSwitch is enabled, an acknowledgement
 * is then sent: a packet with id 4, type 1 and data {"k": msgKey}. Invalid JSON returns early, so
 * no acknowledgement is sent.
 */
package com.alipay.pushsdk.push.listener2;

import android.util.Log;

import com.alipay.pushsdk.data.NotifierInfo;
import com.alipay.pushsdk.push.PacketMatcher;
import com.alipay.pushsdk.push.PushManager;
import com.alipay.pushsdk.push.PushSwitch;
import com.alipay.pushsdk.push.connection.ConnectionSettings;
import com.alipay.pushsdk.push.packet.ClientPacket;
import com.alipay.pushsdk.push.packet.Packet;
import com.alipay.pushsdk.util.NotificationHelper;
import com.alipay.pushsdk.util.log.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationListener implements PacketListener {
	private static final String logTag = LogUtil.makeLogTag(NotificationListener.class);
	private final PushManager pushManager;

	public NotificationListener(PushManager pushManager) {
		this.pushManager = pushManager;
	}

	@Override
	public final void processPacket(Packet packet) {
		if (new PacketMatcher(4).matches(packet)) {
			ConnectionSettings.setLastConnectedTime(System.currentTimeMillis());
			pushManager.setLastReceiveTime(System.currentTimeMillis());
			LogUtil.d(Log.DEBUG, logTag, "NotificationPacketListener.processPacket()...");
			NotificationHelper dataHelper = new NotificationHelper(pushManager.getContext());
			String jsonString = packet.getData();
			NotifierInfo noteInfo = null;
			// Empty or null data skips parsing and display entirely, and noteInfo stays null.
			if (jsonString != null && jsonString.length() > 0) {
				try {
					JSONObject datJo=new JSONObject(jsonString);
					noteInfo = NotificationHelper.parseNotifierInfo(datJo);
					// For a package "com.example.app", the action passed is
					// "com.example.app.push.action.SHOW_NOTIFICATION".
					dataHelper.showNotification(noteInfo,pushManager.getContext().getPackageName()+ ".push.action.SHOW_NOTIFICATION");
				} catch (JSONException exception) {
					LogUtil.e(exception);
					return;
				}
			}
			// The acknowledgement depends only on this switch; a notification that was shown is
			// still not acknowledged when push is disabled.
			if (new PushSwitch(pushManager.getContext()).isEnabled()) {
				Packet respPacket = null;
				try {
					respPacket = new ClientPacket();
					respPacket.setId(4);
					respPacket.setType(1);
					JSONObject dataResp = new JSONObject();
					dataResp.put("k", noteInfo.getMsgKey());
					respPacket.setData(dataResp.toString());
					LogUtil.d("processPacket() respPacket will be sent. dataResp:" + dataResp.toString());
					pushManager.getSender().send(respPacket);
				} catch (Exception exception) {
					LogUtil.e(exception);
				}
			}
		}
	}
}
