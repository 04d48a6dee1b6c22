/*
 * Rebuilds AliPushAppInfo objects from a Parcel and allocates arrays of them, as Android's
 * Parcelable machinery requires; both public methods just forward to the static helpers below.
 */
package com.alipay.pushsdk;

import android.os.Parcel;
import android.os.Parcelable;

final class AliPushAppInfoCreator implements Parcelable.Creator {
	
	/**
	 * 从Parcel对象初始化AliPushAppInfo对象
	 * 
	 * @param parcel	Parcel对象
	 * @return	返回AliPushAppInfo对象
	 */
	private static AliPushAppInfo createAppInfo(Parcel parcel) {
		return new AliPushAppInfo(parcel);
	}

	/**
	 * 创建长度为size的AliPushAppInfo对象数组 
	 * 
	 * @param size	数组长度
	 * @return	返回长度为size的AliPushAppInfo对象数组 
	 */
	private static AliPushAppInfo[] createAppInfoArray(int size) {
		return new AliPushAppInfo[size];
	}
	
	/**
	 * Uses the raw Creator type, so the AliPushAppInfo built from the Parcel comes back typed as
	 * Object.
	 */
	@Override
	public final Object createFromParcel(Parcel parcel) {
		return createAppInfo(parcel);
	}
 
	@Override
	public final Object[] newArray(int size) {
		return createAppInfoArray(size);
	}
	
}
