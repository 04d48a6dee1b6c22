/*
 * Holds one pushed message as two strings, its key and its data, and passes it between components
 * as a parcel. create builds one from a MiPushMessage by parsing the message content as a JSON
 * object through NotificationHelper.
 */
package com.alipay.pushsdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.alipay.pushsdk.util.NotificationHelper;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一条推送消息: 消息标识(回执使用)和交给应用的消息数据
 */
public class NotifierInfo implements Parcelable {
	/**
	 * Reads the key and then the data, the same order writeToParcel writes them, and sets both
	 * through the setters.
	 */
	public static final Parcelable.Creator<NotifierInfo> CREATOR = new Parcelable.Creator<NotifierInfo>() {
		@Override
		public NotifierInfo createFromParcel(Parcel parcel) {
			NotifierInfo info = new NotifierInfo();
			info.setMsgKey(parcel.readString());
			info.setMsgData(parcel.readString());
			return info;
		}

		@Override
		public NotifierInfo[] newArray(int size) {
			return new NotifierInfo[size];
		}
	};

	private String msgKey;
	private String msgData;

	/**
	 * 小米消息的内容与自建渠道的消息体格式相同
	 */
	public static NotifierInfo create(MiPushMessage message) throws JSONException {
		// Content that is not a valid JSON object throws JSONException here, and the exception
		// goes to the caller.
		return NotificationHelper.parseNotifierInfo(new JSONObject(message.getContent()));
	}

	public String getMsgKey() {
		return msgKey;
	}

	public void setMsgKey(String msgKey) {
		this.msgKey = msgKey;
	}

	public String getMsgData() {
		return msgData;
	}

	public void setMsgData(String msgData) {
		this.msgData = msgData;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(msgKey);
		dest.writeString(msgData);
	}
}
