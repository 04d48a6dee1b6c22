/*
 * A parcelable with no fields: it writes nothing to a parcel and reads nothing back.
 */
package com.alipay.pushsdk.data;

import android.os.Parcel;
import android.os.Parcelable;

public class BDataBean implements Parcelable {
	@SuppressWarnings("unchecked")
	public static final Parcelable.Creator<BDataBean> CREATOR = new BDataBeanCreator();

	public BDataBean(Parcel parcel) {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
}
