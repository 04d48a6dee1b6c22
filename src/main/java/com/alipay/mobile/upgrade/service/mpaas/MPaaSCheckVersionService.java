/*
 * Declares the upgrade-check service contract. A caller registers an MPaaSCheckCallBack and calls
 * checkNewVersion with an Activity, and the result comes back through the callback's methods. The
 * other methods start a download for a ClientUpgradeRes, install an APK by path or by response,
 * set the reminder interval, and give the APK's file location.
 */
package com.alipay.mobile.upgrade.service.mpaas;

import android.app.Activity;

import com.alipay.mobile.android.security.upgrade.download.normal.UpgradeDownloadCallback;
import com.alipay.mobile.framework.service.ext.ExternalService;
import com.alipay.mobileappcommon.biz.rpc.client.upgrade.model.ClientUpgradeRes;

/**
 * 检查版本更新 service
 * 
 */
public abstract class MPaaSCheckVersionService extends ExternalService{

	/**
	 * Receives the outcome of a check. In the implementation, isUpdating is reported without a
	 * preceding startCheck, and the Activity-taking methods get the same ClientUpgradeRes the
	 * check produced.
	 */
	public interface MPaaSCheckCallBack {
		/**
		 * loading
		 */
		public void startCheck();
		/**
		 * 升级检查是否抛出异常
		 * @param throwable
		 */
		public void onException(Throwable throwable);
		/**
		 * 升级检查时是否在升级中
		 */
		public void isUpdating();

		/**
		 * In the implementation, isForceUpgrade is true when resultStatus is 203 or 206, both here
		 * and in showUpgradeDialog.
		 */
		public void alreadyDownloaded(Activity activity,ClientUpgradeRes clientUpgradeRes,boolean isForceUpgrade);

		public void showUpgradeDialog(Activity activity,ClientUpgradeRes clientUpgradeRes,boolean isForceUpgrade);

		/**
		 * Called instead of showUpgradeDialog when a status-202 reminder falls inside the
		 * interval. The string is a readable message giving the last show time, the elapsed time
		 * and the limit.
		 */
		public void onLimit(Activity activity,ClientUpgradeRes clientUpgradeRes, String intervalTImeStr);

		public void dealDataInValid(Activity activity,ClientUpgradeRes clientUpgradeRes);

		public void dealHasNoNewVersion(Activity activity,ClientUpgradeRes clientUpgradeRes);

	}

	/**
	 * Replaces any earlier callback, so only one listener is kept.
	 */
	public abstract void setMPaaSCheckCallBack(MPaaSCheckCallBack mPaaSCheckCallBack);

	/**
	 * 检查是否有新版本。
	 * @param activity
	 */
	public abstract void checkNewVersion(Activity activity);

	/**
	 * 设置提示间隔时间
	 * @param interval
	 */
	public abstract void setIntervalTime(long interval);


	/**
	 * 升级安装
	 * @param clientUpgradeRes
	 */
	public abstract void update(ClientUpgradeRes clientUpgradeRes);

	/**
	 * 升级安装
	 * @param clientUpgradeRes
	 * @param downloadCallback download 完成后回调
	 */
	public abstract void update(ClientUpgradeRes clientUpgradeRes,UpgradeDownloadCallback downloadCallback);

	/**
	 * 安装apk
	 * @param filePath
	 */
	public abstract void installApk(String filePath);

	/**
	 * 安装apk
	 * @param clientUpgradeRes
	 */
	public abstract void installApk(ClientUpgradeRes clientUpgradeRes);

	/**
	 * 获取apk 文件的路径
	 * @param clientUpgradeRes RPC返回的数据
	 * @return apk 文件的路径
	 */
	public abstract String  apkFilePath(ClientUpgradeRes clientUpgradeRes);
}
