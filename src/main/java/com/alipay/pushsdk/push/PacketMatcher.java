package com.alipay.pushsdk.push;

import com.alipay.pushsdk.push.packet.Packet;

/**
 * Matches packets of one id and of the expected protocol version.
 */
public final class PacketMatcher {
	private final int id;

	public PacketMatcher(int id) {
		this.id = id;
	}

	public final boolean matches(Packet packet) {
		// A packet with the right id but another protocol version does not match.
		return packet.getId() == id && Packet.hasExpectedVersion(packet);
	}
}
