/*
 * Third-party push channels, each with its channel number; XIAOMI is 1.
 */
package com.alipay.pushsdk.data;

/**
 * 第三方推送渠道, value()为传给应用的渠道号
 */
public enum PushOsType {
	XIAOMI(1);

	private final int value;

	PushOsType(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
