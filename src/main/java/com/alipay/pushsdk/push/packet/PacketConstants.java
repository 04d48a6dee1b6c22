package com.alipay.pushsdk.push.packet;

/**
 * 推送连接的协议常量
 */
public final class PacketConstants {
	// 协议版本
	public static final int VERSION = 1;
	// 包头长度: 版本 + 标识
	public static final int HEADER_LENGTH = 8;
	// 包体长度: 版本、标识、类型、选项、包次、序号、数据长度, 各4字节
	public static final int BODY_LENGTH = 28;
}
