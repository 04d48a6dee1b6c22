/*
 * Implements the upgrade check. checkNewVersion runs on a background executor, fetches a
 * ClientUpgradeRes through CheckNewVersionBiz and keeps it in mClientUpgradeRes, then filters by
 * status, network condition and data validity before calling dealHasNewVersion. That method
 * computes the package state, then on the main looper records the upgrade version and chooses one
 * outcome: nothing, alreadyDownloaded, onLimit or showUpgradeDialog. Status-202 reminders are
 * throttled using the last dialog time kept in shared preferences against an interval from
 * setIntervalTime, remote config or a three-day default. update and installApk pass the response's
 * URL, MD5 and version to UpdateServices and UpdatePackageManager.
 */
package com.alipay.mobile.upgrade.service.mpaas.impl;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alipay.android.phone.mobilesdk.storage.sp.APSharedPreferences;
import com.alipay.android.phone.mobilesdk.storage.sp.SharedPreferencesManager;
import com.alipay.mobile.android.security.upgrade.download.normal.UpgradeDownloadCallback;
import com.alipay.mobile.android.security.upgrade.service.UpdatePackageManager;
import com.alipay.mobile.android.security.upgrade.service.UpdateServices;
import com.alipay.mobile.android.security.upgrade.util.SharePreferenceUtil;
import com.alipay.mobile.android.security.upgrade.util.UpdateUtils;
import com.alipay.mobile.base.config.ConfigService;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.service.common.TaskScheduleService;
import com.alipay.mobile.framework.service.common.TaskScheduleService.ScheduleType;
import com.alipay.mobile.upgrade.service.CheckNewVersionBiz;
import com.alipay.mobile.upgrade.service.mpaas.MPaaSCheckVersionService;
import com.alipay.mobileappcommon.biz.rpc.client.upgrade.model.ClientUpgradeRes;

import java.text.SimpleDateFormat;

public class MPaaSCheckVersionServiceImpl extends MPaaSCheckVersionService {

	private static final String TAG = "MPaaSCheckVersionServiceImpl";

	/**
	 * The preference file and key hold the epoch milliseconds of the last upgrade dialog shown;
	 * they are read and written in dealHasNewVersion.
	 */
	private final String SPNAME_MPAAS_UPGRADE = "mpaas_upgrade";

	private final String KEY_MPAAS_UPGRADE = "last_showdialog_time";

	/**
	 * The config value is a number of days, possibly fractional, that getIntervalTime converts to
	 * milliseconds.
	 */
	private final String KEY_CONFIG_INTERVAL_202 = "AppUpdate_Interval";

	/**
	 * 86,400,000 milliseconds.
	 */
	private long ONE_DAY_TIME = 24 * 60 * 60 * 1000;

	/**
	 * -1 means unset, so getIntervalTime falls back to config or the default.
	 */
	private long mInterval202 = -1;

	/**
	 * Shared by the background task and the main-thread runnable. Once non-null it is reused by
	 * later checks instead of a new request; nothing in this class sets it back to null.
	 */
	ClientUpgradeRes mClientUpgradeRes;

	/**
	 * Every callback call is null-checked, so with no listener a check still runs and records
	 * state but reports nothing.
	 */
	MPaaSCheckCallBack mPaaSCheckCallBack;

	@Override
	protected void onCreate(Bundle bundle) {
	}

	@Override
	protected void onDestroy(Bundle bundle) {

	}

	/**
	 * 检查是否有新版本。
	 * @param activity
	 */
	@Override
	public void checkNewVersion(final Activity activity) {
		TaskScheduleService taskScheduleService =
				(TaskScheduleService) LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(TaskScheduleService.class.getName());
		// All work, including the request, runs on the executor, and checkNewVersion returns at
		// once.
		taskScheduleService.acquireExecutor(ScheduleType.NORMAL).execute(new Runnable() {
			@Override
			public void run() {
				try {
					UpdateServices updateServices = (UpdateServices) LauncherApplicationAgent.getInstance().getMicroApplicationContext().getExtServiceByInterface(UpdateServices.class.getName());
					if (updateServices == null) {
						LoggerFactory.getTraceLogger().debug(TAG ,"updateServices is null");
						return;
					}
					// An update in progress ends the check before startCheck is called.
					if (updateServices.isUpdating()) {
						if (mPaaSCheckCallBack != null) {
							mPaaSCheckCallBack.isUpdating();
						}
						return;
					}
					if (mPaaSCheckCallBack != null) {
						mPaaSCheckCallBack.startCheck();
					}
					LoggerFactory.getTraceLogger().debug(TAG ,"升级Rpc请求");
					// If the request returns null, the field stays null: hasNewVersion is false,
					// dealHasNoNewVersion gets null, and the next check requests again.
					if(mClientUpgradeRes == null){
						CheckNewVersionBiz checkNewVersionBiz = new CheckNewVersionBiz();
						mClientUpgradeRes = checkNewVersionBiz.checkNewVersion();
					}
					// A response counts as new only for status 202, 203, 204 or 206 and when
					// UpdateUtils accepts its netType. Failing either test is reported the same
					// way.
					if (!hasNewVersion(mClientUpgradeRes) || !UpdateUtils.checkNetWorkCondition(mClientUpgradeRes.netType)) {
						if (mPaaSCheckCallBack != null) {
							mPaaSCheckCallBack.dealHasNoNewVersion(activity,mClientUpgradeRes);
						}
						return;
					}
					// Valid data is saved for silent upgrade before the dialog logic; invalid data
					// skips both.
					if (UpdateUtils.checkRPCDataIsValid(mClientUpgradeRes)) {
						updateSilentUpgradeInfo();
						dealHasNewVersion(activity);
					} else {
						if (mPaaSCheckCallBack != null) {
							mPaaSCheckCallBack.dealDataInValid(activity,mClientUpgradeRes);
						}
					}
				} catch (Throwable throwable) {
					// Failures here, including the request, go to onException and the log.
					// Exceptions thrown later inside the posted runnable do not reach this catch.
					if (mPaaSCheckCallBack != null) {
						mPaaSCheckCallBack.onException(throwable);
					}
					LoggerFactory.getTraceLogger().error(TAG , "checkNewVersion() 异常", throwable);
				}

			}
		});

	}

	/**
	 * 处理RpcResponse以后的跳转逻辑
	 * @param activity
	 */
	final void dealHasNewVersion(final Activity activity) {
		// Computed on the background thread and captured for the runnable. Per the comment below,
		// 1 means show nothing and 2 means already downloaded; any other value takes the dialog
		// path.
		final int upgradePackageState = UpdateUtils.checkUpgradePackageState(mClientUpgradeRes);
		Handler handler = new Handler(Looper.getMainLooper());
		// Posting to the main looper makes every callback below run on the UI thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (mClientUpgradeRes == null) {
					return;
				}
				// Recorded before the Activity check, so the version is saved even when no
				// callback runs.
				SharePreferenceUtil.setUpgradeVersion(mClientUpgradeRes.upgradeVersion);
				if (activity == null || activity.isFinishing()) {
					LoggerFactory.getTraceLogger().info(TAG , "activity is null or activity is finishing");
					return;
				}
				// 1: 不弹框, 2: 安装包已下载
				if (1 == upgradePackageState) {
					LoggerFactory.getTraceLogger().info(TAG , "不弹任何框 ");
					return;
				} else if (2 == upgradePackageState) {
					if (mPaaSCheckCallBack != null) {
						mPaaSCheckCallBack.alreadyDownloaded(activity,mClientUpgradeRes,(mClientUpgradeRes.resultStatus == 203 || mClientUpgradeRes.resultStatus == 206 ));
					}
					return;
				} else {
					if (mPaaSCheckCallBack != null) {
						APSharedPreferences sharedPreferences = SharedPreferencesManager.getInstance(LauncherApplicationAgent.getInstance().getApplicationContext(), SPNAME_MPAAS_UPGRADE);
						// -1 when no dialog has yet been shown. That makes realIntervalTime about
						// the current epoch time, so the limit is skipped unless the interval is
						// larger still.
						long lastShowTime = sharedPreferences.getLong(KEY_MPAAS_UPGRADE, -1);
						long realIntervalTime = System.currentTimeMillis() - lastShowTime;
						long intervalTime = getIntervalTime(mClientUpgradeRes);
						// Only status 202 is throttled. Example: last shown one day ago with the
						// three-day default gives 86,400,000 ≤ 259,200,000, so onLimit is called
						// and no dialog appears.
						if (mClientUpgradeRes.resultStatus == 202 && mClientUpgradeRes.resultStatus == 202 && realIntervalTime <= intervalTime) {
							SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							String intervalTimeStr = "last show dialog time is :" + format.format(lastShowTime) + ". realIntervalTime is " + realIntervalTime + ", interval time is : " + intervalTime + " , realIntervalTime < intervalTime";
							mPaaSCheckCallBack.onLimit(activity,mClientUpgradeRes,intervalTimeStr);
							return;
						}
						mPaaSCheckCallBack.showUpgradeDialog(activity,mClientUpgradeRes,(mClientUpgradeRes.resultStatus == 203 || mClientUpgradeRes.resultStatus == 206 ));
						// The time is stored only after showUpgradeDialog, so the onLimit and
						// other branches leave it unchanged.
						sharedPreferences.putLong(KEY_MPAAS_UPGRADE, System.currentTimeMillis());
						sharedPreferences.commit();
					}
				}
			}
		});
		
		// Runs on the background thread right after posting, so it may run before the runnable
		// does.
		LauncherApplicationAgent.getInstance().getMicroApplicationContext().dismissProgressDialog();
	}

	/**
	 * 202提示的时间间隔
	 * @param clientUpgradeRes
	 * @return
	 */
	final long getIntervalTime(ClientUpgradeRes clientUpgradeRes) {
		// Only status 202 uses the override or config; every other status gets three days.
		if (clientUpgradeRes.resultStatus == 202) {
			if (mInterval202 != -1) {
				return mInterval202;
			}
			try {
				ConfigService configService = (ConfigService) LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(ConfigService.class.getName());
				String interval = configService.getConfig(KEY_CONFIG_INTERVAL_202);
				if (!TextUtils.isEmpty(interval)) {
					// Example: config "0.5" gives 0.5 × 86,400,000 = 43,200,000 ms, or 12 hours. A
					// non-numeric value throws, is logged, and falls back to three days. The
					// config is read on every call and is not stored in mInterval202.
					double temp = Float.parseFloat(interval) * ONE_DAY_TIME;
					return (long) temp;
				}
			} catch (Throwable e) {
				LoggerFactory.getTraceLogger().error(TAG,e);
			}
		}
		return 3 * ONE_DAY_TIME;
	}

	@Override
	public void setIntervalTime(long interval){
		// The value is in milliseconds; passing -1 restores the config or default lookup.
		mInterval202 = interval;
	}

	/**
	 * 设置升级回调函数
	 * @param mPaaSCheckCallBack
	 */
	@Override
	public void setMPaaSCheckCallBack(MPaaSCheckCallBack mPaaSCheckCallBack) {
		this.mPaaSCheckCallBack = mPaaSCheckCallBack;
	}

	/**
	 * 如果已经下载到apk，可用本方法直接安装。
	 * @param filePath
	 */
	@Override
	public void installApk(String filePath){
		UpdateUtils.installApk(filePath);
	}

	/**
	 * 如果已经下载到apk，可用本方法直接安装。
	 * @param clientUpgradeRes
	 */
	@Override
	public void installApk(ClientUpgradeRes clientUpgradeRes){
		// The path is looked up by upgradeVersion alone, the same lookup apkFilePath uses.
		String filePath = UpdatePackageManager.getInstance().getUpgradeApkFilePath(clientUpgradeRes.upgradeVersion);
		UpdateUtils.installApk(filePath);
	}

	@Override
	public void update(ClientUpgradeRes clientUpgradeRes) {
		update( clientUpgradeRes, null);
	}

	@Override
	public void update(ClientUpgradeRes clientUpgradeRes, UpgradeDownloadCallback downloadCallback) {
		UpdateServices updateServices = (UpdateServices) LauncherApplicationAgent
				.getInstance().getMicroApplicationContext()
				.getExtServiceByInterface(UpdateServices.class.getName());
		Bundle bundle = new Bundle();
		bundle.putString("upgrade_dialog_from_where","upgrade_from_about_check");
		boolean isForceUpgrade = false;
		// Status 206 or 203 marks a forced upgrade, the same rule used for the callbacks'
		// isForceUpgrade.
		if (clientUpgradeRes.resultStatus == 206 || clientUpgradeRes.resultStatus == 203 ) {
			isForceUpgrade = true;
		}
		bundle.putString("update_version", clientUpgradeRes.upgradeVersion);
		updateServices.update(clientUpgradeRes.downloadURL, clientUpgradeRes.fullMd5, isForceUpgrade, bundle,downloadCallback);

		// After the download starts, the response is cached for retry and the update dialog is
		// reset, in that order.
		updateServices.updateCacheJustForRetry(clientUpgradeRes);
		// 重置下dialog
		updateServices.reInitUpdateDialog();
	}

	@Override
	public String apkFilePath(ClientUpgradeRes clientUpgradeRes) {
		String filePath = UpdatePackageManager.getInstance().getUpgradeApkFilePath(clientUpgradeRes.upgradeVersion);
		return filePath;
	}

	final boolean hasNewVersion(ClientUpgradeRes clientUpgradeRes) {
		boolean newVersion = false;
		// A null response, or any status other than 202, 203, 204 or 206, gives false.
		if (clientUpgradeRes != null
				&& (clientUpgradeRes.resultStatus == 202
				|| clientUpgradeRes.resultStatus == 203
				|| clientUpgradeRes.resultStatus == 204
				|| clientUpgradeRes.resultStatus == 206
				)
				) {
			newVersion = true;
		}
		LoggerFactory.getTraceLogger().debug(TAG , "hasNewVersion() " +  newVersion);
		return newVersion;
	}

	/**
	 * 保存静默升级所需的信息
	 */
	final void updateSilentUpgradeInfo() {
		UpdateServices updateServices = (UpdateServices) LauncherApplicationAgent
				.getInstance().getMicroApplicationContext()
				.getExtServiceByInterface(UpdateServices.class.getName());
		// Skipped without logging when either the service or the cached response is missing.
		if (updateServices != null && mClientUpgradeRes != null) {
			updateServices.updateUpgradeInfoCacheForSilent(mClientUpgradeRes);
		}
	}
}
