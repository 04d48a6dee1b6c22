/*
 * Carries an app's registration details, all as strings, between components as a parcel.
 * AppInfoRecvIntentService reads it from the extra "appinfo_parcelable". It uses the trigger to
 * choose what to run and the state to set the push switch.
 */
package com.alipay.pushsdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 应用注册信息, 由PushStarter传给AppInfoRecvIntentService
 */
public class AliPushAppInfo implements Parcelable {
	/**
	 * Android uses this creator to rebuild an instance from a parcel.
	 */
	@SuppressWarnings("unchecked")
	public static final Parcelable.Creator<AliPushAppInfo> CREATOR = new AliPushAppInfoCreator();

	private String appId;
	private String appkey;
	private String trigger;
	private String loggerCls;
	private String state;

	public AliPushAppInfo() {
	}

	/**
	 * Reads appId, appkey, trigger, loggerCls and state in the order writeToParcel writes them.
	 * Reordering either method alone shifts every value into the wrong field.
	 */
	public AliPushAppInfo(Parcel parcel) {
		appId = parcel.readString();
		appkey = parcel.readString();
		trigger = parcel.readString();
		loggerCls = parcel.readString();
		state = parcel.readString();
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppkey() {
		return appkey;
	}

	public void setAppkey(String appkey) {
		this.appkey = appkey;
	}

	public String getTrigger() {
		return trigger;
	}

	public void setTrigger(String trigger) {
		this.trigger = trigger;
	}

	public void setLoggerCls(String loggerCls) {
		this.loggerCls = loggerCls;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	/**
	 * Returns 0 because the parcel holds only strings and no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(appId);
		dest.writeString(appkey);
		dest.writeString(trigger);
		dest.writeString(loggerCls);
		dest.writeString(state);
	}
}
