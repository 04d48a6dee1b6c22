/*
 * Callback for incoming packets; each listener checks its own matcher first.
 */
package com.alipay.pushsdk.push.listener2;

import com.alipay.pushsdk.push.packet.Packet;

public interface PacketListener {
	void processPacket(Packet packet);
}
