/*
 * Turns push SDK requests into AliPushAppInfo or NotifierInfo parcelables and hands each one to
 * AppInfoRecvIntentService through an explicit startService intent. A trigger string tells the
 * service which operation is meant: registration uses "0", a push-state change uses "2", and
 * sendTrigger passes any caller value. The app ID comes from the manifest meta-data key
 * ALIPUSH_APPID, and both register methods do nothing while it is empty. Debug messages are built
 * and sent only while LogUtil.DEBUG_ENABLE is set, and failures while starting the service are
 * logged instead of thrown.
 */
package com.alipay.pushsdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.pushsdk.data.NotifierInfo;
import com.alipay.pushsdk.push.AppInfoRecvIntentService;
import com.alipay.pushsdk.util.log.LogUtil;

/**
 * MPaasPush SDK注册类, 支持注册AppID、注册Logger、设置开关状态、展示调试消息
 * 
 */
public final class PushStarter {
	private static final String logTag = LogUtil.makeLogTag(PushStarter.class);
	
	/**
	 * Shared by every method, both for reading meta-data and as the package context of each
	 * service intent.
	 */
	private Context context = null;

	public PushStarter(Context context) {
		this.context = context;
	}

	/**
	 * 通过Intent启动AppInfoRecvIntentService服务
	 * 
	 * @param pAppinfo 启动AppInfoRecvIntentService服务所携带的数据
	 */
	private void startService(AliPushAppInfo pAppinfo) {

		try {
			// The configured app ID is attached to every request, including sendTrigger and
			// setPushState; when it is empty, whatever app ID the object already holds is kept.
			String appid = getAppId(context);
			
			if (!TextUtils.isEmpty(appid)) {
				pAppinfo.setAppId(appid);
			}

			Intent serviceIntent = new Intent(context, AppInfoRecvIntentService.class);
			Bundle appinfoBundle = new Bundle();
			// Changing this key changes the name of the extra the service receives.
			appinfoBundle.putParcelable("appinfo_parcelable", pAppinfo);
			serviceIntent.putExtras(appinfoBundle);

			// 启动AppInfoRecvIntentService
			context.startService(serviceIntent);
		} catch (Exception e) {			
			LogUtil.e("startService err:",e);
		}
	}
	
	/**
	 * 通过Intent启动AppInfoRecvIntentService服务，用于展示内置消息
	 * 
	 * @param noteInfo 启动AppInfoRecvIntentService服务所携带的数据
	 */
	private void startDebugService(NotifierInfo noteInfo) {
		try {
			// Repeats the check in showMessage, so the debug intent is never started while debug
			// mode is off.
			if (!LogUtil.DEBUG_ENABLE) {
				LogUtil.e("this method use on debug mode only");
				return;
			}
			
			Intent serviceIntent = new Intent(context, AppInfoRecvIntentService.class);
			// The action and the extra key share the same string, which sets these intents apart
			// from those built in startService, which have no action.
			serviceIntent.setAction("com.mpaas.alipay.debug");
			Bundle notifierBundle = new Bundle();
			notifierBundle.putParcelable("com.mpaas.alipay.debug", noteInfo);
			serviceIntent.putExtras(notifierBundle);
			// 启动AppInfoRecvIntentService
			context.startService(serviceIntent);
		} catch (Exception e) {			
			LogUtil.e("startService err:",e);
		}
	}
	
	/**
	 * 以指定的触发类型启动服务
	 * 
	 * @param trigger 触发类型
	 */
	public final void sendTrigger(String trigger) {
		AliPushAppInfo appinfo = new AliPushAppInfo();
		appinfo.setTrigger(trigger);
		LogUtil.d(Log.DEBUG, logTag, "startService triger=" + trigger);
		startService(appinfo);
	}
	
	/**
	 * 注册应用APPID，在进行消息推送前,APPID需要先注册
	 * 
	 * @param key 应用的AppKey
	 */
	public final void registerApp(String key) {
		// 仅在配置了APPID时注册
		String appid = getAppId(context);
		// When ALIPUSH_APPID is missing, the call returns silently: no service start and no log.
		if (appid != null && appid.length() > 0) {
			AliPushAppInfo appinfo = new AliPushAppInfo();
			appinfo.setAppId(appid);
			appinfo.setAppkey(key);
			// "0" is the trigger shared with registerAppWithLogger; the only difference between
			// the two requests is the appkey versus the logger class name.
			appinfo.setTrigger("0");

			LogUtil.d(Log.DEBUG, logTag, "registerApp appId=" + appid);
			startService(appinfo);
		}
	}

	/**
	 * 注册消息接收Logger，支持自定义消息接收Logger
	 * 
	 * @param name 消息接收Logger的名称
	 */
	public final void registerAppWithLogger(String name) {
		// 仅在配置了APPID时注册
		String appid = getAppId(context);
		if (appid != null && appid.length() > 0) {
			AliPushAppInfo appinfo = new AliPushAppInfo();
			appinfo.setAppId(appid);
			appinfo.setLoggerCls(name);
			appinfo.setTrigger("0");

			LogUtil.d(Log.DEBUG, logTag, "registerAppWithLogger appId=" + appid);
			startService(appinfo);
		}
	}
	
	/**
	 * 设置当前设备消息推送功能的开关状态
	 * 
	 * @param state 当前设备消息推送功能的开关状态
	 */
	public final void setPushState(String state) {
		AliPushAppInfo appinfo = new AliPushAppInfo();
		appinfo.setState(state);
		// Trigger "2" marks a state change; no app ID is set here, because startService adds it.
		appinfo.setTrigger("2");		
		LogUtil.d(Log.DEBUG, logTag, "setPushState state=" + state);
		startService(appinfo);
	}
	
	/**
     * 展示一条默认的消息，仅在调试模式下可用
     */
    public final void showDefaultMsg() {
		// The message key is the current time in milliseconds, so two calls within the same
		// millisecond produce the same key.
		String msgKey = String.valueOf(System.currentTimeMillis());
		// A fixed JSON sample with content, an id of "-", silent false, a title and an empty url.
		String msgData = "{\"content\":\"\u54C8\u55BD\",\"id\":\"-\",\"silent\":false,\"title\":\"\u4E00\u53EA\u8682\u8681\u53D1\u6765\u6D88\u606F\",\"url\":\"\"}";

		showMessage(msgKey, msgData);
    }
	
    /**
     * 展示自定义消息，仅在调试模式下可用
     * 
     * @param msgKey 消息的标识
     * @param msgData 消息内容
     */
    public final void showMessage(String msgKey, String msgData) {
		// Returns before a NotifierInfo is built, so nothing at all is sent when debug mode is
		// off.
		if (!LogUtil.DEBUG_ENABLE) {
			LogUtil.e("showDefaultMsg method use on debug mode only");
			return;
		}
		
		NotifierInfo noteInfo = new NotifierInfo();
		noteInfo.setMsgKey(msgKey);
		noteInfo.setMsgData(msgData);
			
		startDebugService(noteInfo);
    }    
	
	/**
	 * 从应用的meta-data中读取ALIPUSH_APPID，读取失败时返回空串
	 */
	private static String getAppId(Context context) {
		// Starts as an empty string and is returned unchanged on any failure, so callers get ""
		// and never null.
		String appid = "";

		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo appInfo = null;

			// GET_META_DATA is required, or appInfo.metaData is not filled in; a missing package
			// throws and is caught below.
			appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

			Bundle metaData = appInfo.metaData;
			if (metaData != null) {
				if (metaData.get("ALIPUSH_APPID") != null) {
					// toString is used because Android stores numeric meta-data as a number, e.g.
					// android:value="123" comes back as Integer 123 and becomes "123".
					appid = metaData.get("ALIPUSH_APPID").toString();
				}
			}

		} catch (Exception e) {
			LogUtil.e("Failed to load meta-data ", e);
		}

		return appid;
	}

}
