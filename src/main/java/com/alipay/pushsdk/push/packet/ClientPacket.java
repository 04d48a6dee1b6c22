/*
 * Encodes and decodes the fixed 28-byte packet body as seven 4-byte integers at offsets 0 to 24.
 * encodeBody always writes VERSION first rather than the stored version. On decode, PushConnection
 * passes the same body array to readHeader (version, id) and then readBody (type, flags, options,
 * data length).
 */
package com.alipay.pushsdk.push.packet;

import java.util.Arrays;

/**
 * 客户端使用的数据包: 包体为7个大端序整数(版本、标识、类型、选项、包次、序号、数据长度),
 * 其中前两个为包头。解码时readHeader和readBody都传入整个包体。
 */
public class ClientPacket extends Packet {

	public ClientPacket() {
		setVersion(PacketConstants.VERSION);
		setBodyLength(PacketConstants.BODY_LENGTH);
	}

	@Override
	public byte[] encodeBody() {
		// Offsets are index times four: version 0, id 4, type 8, flags 12, options 16, sequence
		// 20, data length 24; 7 × 4 = 28 = BODY_LENGTH.
		int[] fields = {PacketConstants.VERSION, getId(), getType(), getFlags(), getOptions(), getSequence(), getDataLength()};
		byte[] body = new byte[getBodyLength()];
		for (int i = 0; i < fields.length; i++) {
			System.arraycopy(intToBytes(fields[i]), 0, body, i * 4, 4);
		}
		return body;
	}

	@Override
	public void readHeader(byte[] content) {
		setVersion(intAt(content, 0));
		setId(intAt(content, 4));
	}

	@Override
	public void readBody(byte[] content) {
		setType(intAt(content, PacketConstants.HEADER_LENGTH));
		setFlags(intAt(content, 12));
		setOptions(intAt(content, 16));
		// 序号(20)没有setter, 解码后保持默认值
		setDataLength(intAt(content, 24));
	}

	private static int intAt(byte[] content, int offset) {
		return bytesToInt(Arrays.copyOfRange(content, offset, offset + 4));
	}
}
