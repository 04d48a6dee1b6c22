/*
 * Answers server heartbeats for packets accepted by PacketMatcher(3). Each matched packet stamps
 * the receive time in both ConnectionSettings and PushManager. A type-0 packet gets an empty
 * type-1 reply through the manager's sender, and the manager's heartbeat is then restarted.
 */
package com.alipay.pushsdk.push.listener2;

import android.util.Log;

import com.alipay.pushsdk.push.PacketMatcher;
import com.alipay.pushsdk.push.PushManager;
import com.alipay.pushsdk.push.connection.ConnectionSettings;
import com.alipay.pushsdk.push.packet.ClientPacket;
import com.alipay.pushsdk.push.packet.Packet;
import com.alipay.pushsdk.util.log.LogUtil;

public class HeartBeatListener implements PacketListener {
	private static final String logTag = LogUtil.makeLogTag(HeartBeatListener.class);

	private final PushManager pushManager;

	public HeartBeatListener(PushManager pushManager) {
		this.pushManager = pushManager;
	}

	@Override
	public final void processPacket(Packet packet) {
		if (new PacketMatcher(3).matches(packet)) {
			ConnectionSettings.setLastConnectedTime(System.currentTimeMillis());
			pushManager.setLastReceiveTime(System.currentTimeMillis());
			LogUtil.d(Log.DEBUG, logTag, "processPacket() got one HeartBeatPacket from Server!");
			
			// Only type 0 is answered; the reply is sent as type 1, so a received type-1 packet
			// updates the timers without triggering another reply.
			if (packet.getType() == 0) {
				// send heartbeat response to server.
				Packet respPacket = null;
				try {
					respPacket = new ClientPacket();
					respPacket.setId(3);
					respPacket.setType(1);
					respPacket.setData("");
				} catch (Exception exception) {
					LogUtil.e(exception);
					// Returning here also skips startHeartBeat below, leaving the heartbeat
					// unrestarted when the reply cannot be built.
					return;
				}
				pushManager.getSender().send(respPacket);
			}
			pushManager.startHeartBeat();
		}
	}
}
