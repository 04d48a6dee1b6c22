/*
 * Rebuilds BDataBean objects from a Parcel and allocates arrays of them for Android's Parcelable
 * machinery; the two public methods forward to the static helpers.
 */
package com.alipay.pushsdk.data;

import android.os.Parcel;
import android.os.Parcelable;

final class BDataBeanCreator implements Parcelable.Creator {
	
	/**
	 * 从Parcel对象初始化BDataBean对象
	 * 
	 * @param parcel	Parcel对象
	 * @return	返回BDataBean对象
	 */
	private static BDataBean createBDataBean(Parcel parcel) {
		return new BDataBean(parcel);
	}
	
	/**
	 * 创建长度为size的BDataBean对象数组
	 *  
	 * @param size	数组长度
	 * @return	返回长度为size的BDataBean对象数组
	 */
	private static BDataBean[] createBDataBeanArray(int size) {
		return new BDataBean[size];
	}
	
	/**
	 * The raw Creator type means the BDataBean comes back typed as Object.
	 */
	@Override
	public final Object createFromParcel(Parcel parcel) {
		return createBDataBean(parcel);
	}

	@Override
	public final Object[] newArray(int size) {
		return createBDataBeanArray(size);
	}

}
