/*
 * Handles the client upgrade flow. Upgrade responses come from a login-time RPC check, from
 * converted UpdateInfo or sync data, or from a raw RPC result, and each is wrapped with a source
 * tag. update(wrap) filters them through needUpdate and caches the wrap in the memory cache, where
 * updateImmediately reads it, applies the pop-up conditions and posts a force, normal or silent
 * dialog to the main thread according to resultStatus. The download entry point update(url, md5,
 * ...) reuses an already verified local APK or starts a download whose callback maintains
 * mIsUpdating and, when it finishes, verifies the MD5 and installs. State shared across these
 * paths is the busy flag with its timestamp, the last shown dialog, and keys in the disk and
 * memory caches; onCreate must run first, because every path depends on the services it resolves.
 */
package com.alipay.mobile.android.security.upgrade.service.impl;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.alipay.mobile.android.security.upgrade.R;
import com.alipay.mobile.android.security.upgrade.config.UpgradeConfig;
import com.alipay.mobile.android.security.upgrade.download.normal.UpgradeDownloadCallback;
import com.alipay.mobile.android.security.upgrade.download.normal.UpgradeDownloadRequest;
import com.alipay.mobile.android.security.upgrade.download.normal.UpgradeExternalDownloadManager;
import com.alipay.mobile.android.security.upgrade.info.ClientUpgradeResWrap;
import com.alipay.mobile.android.security.upgrade.info.UpdateInfo;
import com.alipay.mobile.android.security.upgrade.info.UpgradeSyncInfo;
import com.alipay.mobile.android.security.upgrade.listener.SilentUpgradeDialogListener;
import com.alipay.mobile.android.security.upgrade.listener.UpgradeDialogListener;
import com.alipay.mobile.android.security.upgrade.log.LoggerUtils;
import com.alipay.mobile.android.security.upgrade.log.UserBehaviorIdEnum;
import com.alipay.mobile.android.security.upgrade.log.mainlink.MainLinkRecorder;
import com.alipay.mobile.android.security.upgrade.service.UpdatePackageManager;
import com.alipay.mobile.android.security.upgrade.service.UpdateServices;
import com.alipay.mobile.android.security.upgrade.service.UpgradeSilentManager;
import com.alipay.mobile.android.security.upgrade.util.MD5Util;
import com.alipay.mobile.android.security.upgrade.util.ResourcesUtil;
import com.alipay.mobile.android.security.upgrade.util.SharePreferenceUtil;
import com.alipay.mobile.android.security.upgrade.util.UpdateUtils;
import com.alipay.mobile.common.cache.disk.CacheException;
import com.alipay.mobile.common.info.AppInfo;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.logging.api.behavor.Behavor;
import com.alipay.mobile.common.utils.StringUtils;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.MicroApplicationContext;
import com.alipay.mobile.framework.service.common.DiskCacheService;
import com.alipay.mobile.framework.service.common.GenericMemCacheService;
import com.alipay.mobile.framework.service.common.RpcService;
import com.alipay.mobile.framework.service.common.TaskScheduleService;
import com.alipay.mobile.framework.service.ext.ExternalService;
import com.alipay.mobile.upgrade.ui.UpdateCommonDialog;
import com.alipay.mobile.upgrade.ui.UpdateRetryDialog;
import com.alipay.mobileappcommon.biz.rpc.client.upgrade.ClientUpgradeFacade;
import com.alipay.mobileappcommon.biz.rpc.client.upgrade.model.ClientUpgradeReq;
import com.alipay.mobileappcommon.biz.rpc.client.upgrade.model.ClientUpgradeRes;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class UpdateServicesImpl extends UpdateServices {

	private static final String TAG = "UPDATE";
	/**
	 * Fallback download file name, used by normalUpdate when the version or the package manager's
	 * file name is empty.
	 */
	private static final String DEFAULT_APKNAME = "yapila2233_Alipay.apk";
	/**
	 * Resolved in onCreate. checkUpdate dereferences it, so it is null until onCreate has run.
	 */
	private TaskScheduleService  taskScheduleService;
	/**
	 * Holds the "about_ignore_update_version" entry. Status 202 writes it; it is removed on a
	 * retry click or when no activity can show the dialog.
	 */
	DiskCacheService             mDiskCacheService;
	/**
	 * Holds two keys. "about_update_info_cache_key" is the pending wrap that updateImmediately
	 * displays. "update_info_cache_on_error_key" is the raw response that retryDownloadOrNot
	 * reuses after a failed download.
	 */
	GenericMemCacheService       mGenericMemCacheService;
	/**
	 * Last dialog returned by alert(). updateImmediately checks isShowing() on it so a visible
	 * prompt is not stacked. It is reset to null when showing a dialog throws and in
	 * reInitUpdateDialog.
	 */
	UpdateCommonDialog           mUpdateDialog;
	/**
	 * Set by the download callback in onPrepare and onProgress, and cleared in onFinish, onFailed
	 * and onCancel. The timed check in isUpdatingAndUpdateStateTimeReasonable also clears it once
	 * it is stale.
	 */
	boolean                      mIsUpdating = false;
	/**
	 * Stamped only in onPrepare, so progress events do not extend the six-hour window.
	 */
	long                         mLastUpdatingTime;

	/**
	 * 1000 * 60 * 60 * 6 = 21,600,000 ms.
	 */
	private final long           TIME_INTERVAL          = 1000 * 60 * 60 * 6; //6h
	/**
	 * RPC proxy created in onCreate and used only by checkUpdate.
	 */
	ClientUpgradeFacade clientVersionServiceFacade;

	public static final String UPDATING_VERSION_KEY = "update_version_key";

	@Override
	public void checkUpdate(final String userId) {
		// The RPC and the caching run on a parallel worker, not on the caller's thread.
		taskScheduleService.parallelExecute(new Runnable() {

			@Override
			public void run() {
				try {
					LoggerFactory.getTraceLogger().info(TAG, "检查客户端新版本");
					ClientUpgradeReq cvsr = UpdateUtils.buildClientUpgradeReq();
					// The request is built by UpdateUtils; only the caller's userId is set here.
					cvsr.userId = userId;
					ClientUpgradeRes versionUpdateCheck = clientVersionServiceFacade.versionUpdateCheck(cvsr);
					ClientUpgradeResWrap clientUpgradeResWrap = new ClientUpgradeResWrap();
					clientUpgradeResWrap.clientUpgradeRes = versionUpdateCheck;
					// The login tag makes isConformPopDialogCondition skip the interval, network
					// and user checks that apply to sync-sourced data.
					clientUpgradeResWrap.dataSourceType = "upgrade_from_login";
					update(clientUpgradeResWrap);
					// Runs right after caching. If update() rejected the response, this acts on
					// whatever wrap is already cached, or returns when there is none.
					updateImmediately();
					
				} catch (Exception e) {
					// Any failure in the request, caching or display is logged and dropped; the
					// caller is not told.
					LoggerFactory.getTraceLogger().error(TAG,"升级失败(checkUpdate)："+e.getLocalizedMessage());
				}
			}
		}, "checkUpdate");
	}

	private boolean needUpdate(final ClientUpgradeRes versionUpdateCheck) {
		// All four must hold, in this order. The null check comes first because ignoreUpdate
		// dereferences the response. Status 201 never updates, and neither does a version the user
		// chose to ignore or a download that was flagged within the last six hours.
		return (versionUpdateCheck != null) && (versionUpdateCheck.resultStatus != 201)
			   && !ignoreUpdate(versionUpdateCheck)
			   && !this.isUpdatingAndUpdateStateTimeReasonable();
	}

	private boolean isUpdatingAndUpdateStateTimeReasonable() {
		// Returns true only while a download was flagged within TIME_INTERVAL. A stale flag is
		// cleared as a side effect, so a download that never reported an end stops blocking after
		// six hours.
		boolean rtn = false;
		LoggerFactory.getTraceLogger().info(TAG,"isUpdatingAndUpdateStateTimeReasonable() mIsUpdating: " + this.mIsUpdating);
		if (this.mIsUpdating) {
			// Example: flagged 2 h ago gives 7,200,000 < 21,600,000, so this returns true and
			// needUpdate is false. Flagged 7 h ago, the flag is cleared and this returns false.
			if (System.currentTimeMillis() - this.mLastUpdatingTime < this.TIME_INTERVAL) {
				rtn = true;
			} else {
				this.mIsUpdating = false;
			}
		}
		return rtn;
	}

	private boolean ignoreUpdate(final ClientUpgradeRes versionUpdateCheck) {
		boolean rtn = false;
		// Only status 202 responses can be ignored; every other status returns false here.
		if (versionUpdateCheck.resultStatus != 202) {
			LoggerFactory.getTraceLogger().info(TAG, "versionUpdateCheck.resultStatus != 202");
		} else {
			try {
				String appId = null;
				// The read uses a null appId; the write in updateImmediately(ClientUpgradeRes)
				// also passes null for its first argument.
				byte[] bs = mDiskCacheService.get(appId, "about_ignore_update_version");
				LoggerFactory.getTraceLogger().info(TAG, bs == null ? "bs is null" : "bs is not null " + new String(bs));
				// The stored bytes came from newestVersion.getBytes() and are decoded with the
				// same default charset. A 202 response whose newestVersion equals the stored text
				// is therefore ignored.
				rtn = (bs != null) && new String(bs).equals(versionUpdateCheck.newestVersion);
				LoggerFactory.getTraceLogger().info(TAG, "bs = " + rtn);
			} catch (CacheException e) {
				// 读取缓存失败时视为不忽略
			}
		}
		return rtn;
	}

	private void update(ClientUpgradeResWrap clientVersionServiceResponseWrap) {
		// A null wrap or a null response is dropped silently. Nothing is displayed here; display
		// happens later in updateImmediately.
		if ((clientVersionServiceResponseWrap != null)
			 && (clientVersionServiceResponseWrap.clientUpgradeRes != null)){

			// 判定是否要升级
			if(needUpdate(clientVersionServiceResponseWrap.clientUpgradeRes)){
				// The whole wrap is cached, not just the response, because the pop-up conditions
				// depend on its dataSourceType.
				mGenericMemCacheService.put(null, null, "about_update_info_cache_key",clientVersionServiceResponseWrap);
				// A second copy under the retry key outlives the display key, which the dialog
				// path removes. Retry buttons still find the response after the prompt has been
				// shown.
				mGenericMemCacheService.put(null, null, "update_info_cache_on_error_key",clientVersionServiceResponseWrap.clientUpgradeRes);
				// 更新静默升级缓存
				updateUpgradeInfoCacheForSilent(clientVersionServiceResponseWrap.clientUpgradeRes);
			}
		}
	}

	@Override
	public void updateCacheJustForRetry(Object info) {
		LoggerFactory.getTraceLogger().info(TAG, "开始更新重试缓存");
		ClientUpgradeRes clientUpgradeRes = null;
		// Accepts a ClientUpgradeRes as is or converts an UpdateInfo. Null or any other type
		// leaves the cache untouched.
		if(info instanceof ClientUpgradeRes){
			clientUpgradeRes  = (ClientUpgradeRes) info;
		}else if(info instanceof UpdateInfo){
			UpdateInfo updateInfo = (UpdateInfo)info;
			clientUpgradeRes = UpdateUtils.convert(updateInfo);
		}
		if(clientUpgradeRes != null){
			// Only the retry key is written here, so this never triggers a dialog.
			mGenericMemCacheService.put(null, null, "update_info_cache_on_error_key", clientUpgradeRes);
			LoggerFactory.getTraceLogger().info(TAG, "成功更新了重试缓存");
		}
	}

	@Override
	public synchronized void updateImmediately() {
        // Synchronized, so callers run one at a time; each reads the pending wrap from the memory
        // cache.
        ClientUpgradeResWrap clientVersionServiceResponseWrap = (ClientUpgradeResWrap) mGenericMemCacheService.get(null, "about_update_info_cache_key");
        if(clientVersionServiceResponseWrap == null){
        	LoggerFactory.getTraceLogger().debug(TAG,"updateImmediately updateResWrap == null");
        	return;
        }
        if(clientVersionServiceResponseWrap.clientUpgradeRes == null){
        	LoggerFactory.getTraceLogger().debug(TAG,"updateImmediately clientUpgradeRes == null");
        	return;
        }
        
        // When the conditions fail, the cached wrap is left in place, so a later call can still
        // show it.
        if(!isConformPopDialogCondition(clientVersionServiceResponseWrap)){
        	LoggerFactory.getTraceLogger().debug(TAG,"updateImmediately 不满足弹框条件 return");
        	return;
        }
        ClientUpgradeRes clientUpgradeRes = clientVersionServiceResponseWrap.clientUpgradeRes;
        if(clientUpgradeRes != null){
        	if(mUpdateDialog!=null && mUpdateDialog.isShowing()){
	        	// A dialog is already up, so the pending entry is dropped rather than queued for a
	        	// second prompt.
	        	mGenericMemCacheService.remove("about_update_info_cache_key");
        	}else{
        		// The helper only posts work to the main thread and returns.
        		updateImmediately(clientVersionServiceResponseWrap.clientUpgradeRes);
        		try {
					// Sleeping inside this synchronized method holds the monitor for three
					// seconds, so the next caller starts only after that.
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					LoggerFactory.getTraceLogger().error(TAG, e);
				}
        		
        	}
        }
	}
	/**
	 * 
	 * @Title: isConformPopDialogCondition
	 * @Description: 是否满足弹框条件
	 * @param clientVersionServiceResponseWrap
	 * @return
	 */
	private boolean isConformPopDialogCondition(ClientUpgradeResWrap clientVersionServiceResponseWrap) {
		boolean isConformPopDialogCondition = false;
		isConformPopDialogCondition = true;
		// Only "upgrade_from_sync" data is filtered. Login and any other tag pass with true.
		String dataSourceType = clientVersionServiceResponseWrap.dataSourceType;
		LoggerFactory.getTraceLogger().debug(TAG,"升级信息来源："+dataSourceType);
		/**
		 * 1、如果升级信息来自主链接里的sync接口，则需要判断当前网络类型与userid是否符合（与事先约定的一致）
		 * 2、如果升级信息来自主非sync方式，忽略这两个条件
		 */
		if("upgrade_from_sync".equals(dataSourceType)){
			// Checked first; inside the interval neither the network nor the user check runs.
			if(UpdateUtils.isInUpgradeInterval()){
				LoggerFactory.getTraceLogger().debug(TAG,"updateImmediately() 在静默期内，不处理弹框逻辑isConformPopDialogCondition=false");
				return false;
			}
			
			ClientUpgradeRes clientUpgradeRes = clientVersionServiceResponseWrap.clientUpgradeRes;
			if(clientUpgradeRes != null){
				// Example: a sync response whose netType does not match the current network
				// returns false even if the user matches.
				boolean checkNetWorkCondition = UpdateUtils.checkNetWorkCondition(clientUpgradeRes.netType);
				if(!checkNetWorkCondition){
					LoggerFactory.getTraceLogger().debug(TAG,"updateImmediately() 当前客户端网络类型不符合服务端下发的网络类型 isConformPopDialogCondition=false");
					return false;
				}
			}
			if(clientUpgradeRes != null){
				// A user mismatch does not return at once, but the result is still false.
				boolean checkUserIdCondition = UpdateUtils.checkUserIdCondition(clientUpgradeRes.userId);
				if(!checkUserIdCondition){
					LoggerFactory.getTraceLogger().debug(TAG, "updateImmediately() userid 不是同一个");
					isConformPopDialogCondition = false;
				}
			}
		}
		
		LoggerFactory.getTraceLogger().debug(TAG, "updateImmediately() 符合条件isConformPopDialogCondition="+isConformPopDialogCondition);
		return isConformPopDialogCondition;
	}
	
	
	private void updateImmediately(final ClientUpgradeRes clientUpgradeRes) {
		try {
			// The upgrade version is persisted before any dialog decision, including for status
			// 202.
			SharePreferenceUtil.setUpgradeVersion(clientUpgradeRes.upgradeVersion);
			LoggerFactory.getTraceLogger().info(TAG,
					"发现新版本:" + clientUpgradeRes.newestVersion
					+ " resultStatus:" + clientUpgradeRes.resultStatus);
			MainLinkRecorder.getInstance().initLinkRecord("NORMAL_UPDATE");
			MainLinkRecorder.getInstance().startLinkRecordPhase("NORMAL_UPDATE", "normalUpdate_Bombox_Time");
	
			MainLinkRecorder.getInstance().initLinkRecord("NORMAL_UPDATE");
			MainLinkRecorder.getInstance().startLinkRecordPhase("NORMAL_UPDATE", "silentUpdate_Bombox_Time");
			
			// Computed here, but read only on the 202 and 204 path. 1 shows no dialog, 2 the
			// silent dialog, and any other value the normal dialog.
			final int silentUpdateState = UpdateUtils.checkUpgradePackageState(clientUpgradeRes);
			// Dialogs are built on the main looper, so every UI step below goes through post().
			Handler handler = new Handler(Looper.getMainLooper());
			// 203 and 206 post the force dialog and return. 202 and 204 break out to the shared
			// post below, so 202 records its ignore entry and still shows the prompt. Any other
			// status returns with nothing posted.
			switch (clientUpgradeRes.resultStatus) {
			case 202: {
				// Later 202 responses with the same newestVersion are then rejected by
				// ignoreUpdate, until this entry is removed or expires. A null newestVersion
				// throws here, and the outer catch logs it, so no dialog is posted.
				mDiskCacheService.put(null, null, "about_ignore_update_version", clientUpgradeRes.newestVersion.getBytes(), System.currentTimeMillis(), 604800L, "txt");
				LoggerFactory.getTraceLogger().debug(TAG, "UpdateConstants.IGNORE_UPDATE_PERIOD=604800");
				break;
			}
			case 203:
			case 206:{
				handler.post(new Runnable() {  
				     public void run() {  
					    // The force dialog appears only over a white-listed, non-finishing
					    // activity. Otherwise nothing happens and the wrap stays cached.
					    Activity topActivity = getCanAlertTopActivity();
						LoggerFactory.getTraceLogger().info(TAG, "topActivity status: " + (topActivity!= null ? topActivity.isFinishing():"null"));
						if(topActivity != null && !topActivity.isFinishing()){
							try {
								// Removed before showing, so a later updateImmediately call does
								// not pop the same update again.
								mGenericMemCacheService.remove("about_update_info_cache_key");
								showForceDialog(clientUpgradeRes,topActivity);
							} catch (Throwable e) {
								mUpdateDialog = null;
								LoggerFactory.getTraceLogger().error(TAG, e);
							}
						} 
					} 
				});  
				// Skips the shared post below.
				return;
			}
			case 204:
				break;
			default:
				return;
			}
			handler.post(new Runnable() {
	            public void run() {
	            	Activity topActivity = getCanAlertTopActivity();
	   		     	LoggerFactory.getTraceLogger().info(TAG, "topActivity status: " + (topActivity!=null ? topActivity.isFinishing():"null"));
	                // When no activity can show the prompt, the ignore entry is cleared, so a
	                // version written as ignored in case 202 is not hidden without ever being
	                // shown.
	                if(topActivity != null && !topActivity.isFinishing()){
	                	try {
	                		mGenericMemCacheService.remove("about_update_info_cache_key");
	                		// State 1 removes the pending entry without showing anything.
	                		if (1 == silentUpdateState) {
		    					LoggerFactory.getTraceLogger().info(TAG, "不弹任何框 ");
		    				} else if (2 == silentUpdateState) {
		    					showSilentDialog(clientUpgradeRes,topActivity);
		    				} else  {
		    					showNormalDialog(clientUpgradeRes,topActivity);
		    				}
						} catch (Throwable e) {
							mUpdateDialog = null;
							LoggerFactory.getTraceLogger().error(TAG, e);
						}
	            	}else{
                		//清除掉ignore缓存
                		mDiskCacheService.remove("about_ignore_update_version");
					}
	            } 
	        });
		} catch (Exception e) {
			LoggerFactory.getTraceLogger().error(TAG, "updateImmediately异常" , e);
		}
	}
	
	
	public static boolean isHaveCurrentChannelId(String currentChannelId, String ids, String h5_split) {
		// Null or empty ids give false. split() treats h5_split as a regex, so with "," and ids
		// "a,B" a currentChannelId of "b" matches, ignoring case. A bad pattern is caught and also
		// gives false.
		boolean found  = false;
		try {
			if (!TextUtils.isEmpty(ids)) {
				String[] channelIds = ids.split(h5_split);
				if (channelIds != null && channelIds.length > 0) {
					// The loop does not stop at the first match; the result is the same.
					for (String channelId : channelIds) {
						if (channelId.equalsIgnoreCase(currentChannelId)){
							found= true;
						}

					}
				}
			}
		} catch (Exception e) {
			LoggerFactory.getTraceLogger().error(TAG, e.getMessage());
		}
		LoggerFactory.getTraceLogger().info(TAG, "isHaveCurrentChannelId is " + found );

		return found;

	}
	
	final void showNormalDialog(final ClientUpgradeRes clientUpgradeRes, final Activity topActivity) {
		try {
			// The title and both button texts come from resources.
			String title = ResourcesUtil.getString(R.string.about_update_find_new_version);
			String posBtn = ResourcesUtil.getString(R.string.about_update_now).toString();
			String negBtn = ResourcesUtil.getString(R.string.about_update_next_time_to_choice).toString();;
			String msg = clientUpgradeRes.guideMemo;
			if(TextUtils.isEmpty(msg)){
				msg = "";
			}
			// The regex matches a literal backslash followed by n. "line1\nline2", typed with a
			// real backslash, becomes two lines.
			msg = msg.replaceAll("\\\\n", "\n");
			// The same listener instance is passed for both buttons.
			final OnClickListener listener = new UpgradeDialogListener(clientUpgradeRes,this);
			// Returning true consumes every key, including back. Together with isCancelable false,
			// the dialog closes only through its buttons.
			OnKeyListener onKeyListener = new DialogInterface.OnKeyListener(){  
					public boolean onKey(DialogInterface dialog,int keyCode,  
							KeyEvent event) {  

						return true;  
						}  
			};
			
			alert(topActivity, UpgradeConfig.getInstance().getUpgradeDialogIcon(), title, msg, posBtn, listener, negBtn,listener,onKeyListener, false);
			// Reached only if alert() did not throw. It closes the phase opened in
			// updateImmediately(ClientUpgradeRes) and commits the record.
			MainLinkRecorder.getInstance().endLinkRecordPhase("NORMAL_UPDATE", "normalUpdate_Bombox_Time");
			MainLinkRecorder.getInstance().commitLinkRecord("NORMAL_UPDATE");	
			
			// Written after the display, so a failed display logs no page-open event.
			Behavor behavor = new Behavor();
			behavor.setUserCaseID("MM-0104-1");
			behavor.setSeedID("upgrade");
			behavor.setViewID("remindUpgradeView");
			behavor.setParam1("show");
			behavor.addExtParam("newversion", clientUpgradeRes.upgradeVersion);
			LoggerFactory.getBehavorLogger().openPage(behavor);
			LoggerFactory.getTraceLogger().info(TAG, "普通弹框 ，setDoSilentDownload false");
		} catch (Throwable e) {
			LoggerFactory.getTraceLogger().error(TAG, "普通弹框异常 setDoSilentDownload true" , e);
			// Clearing the reference lets updateImmediately try again instead of treating a
			// half-built dialog as showing.
			mUpdateDialog = null;
		}
	}
	
	final void showSilentDialog(final ClientUpgradeRes clientUpgradeRes, final Activity topActivity) {
		try {
			String title = ResourcesUtil
					.getString(R.string.silent_update_find_new_version);
			String posBtn = ResourcesUtil.getString(
					R.string.silent_update_install).toString();
			String negBtn = ResourcesUtil.getString(
					R.string.silent_update_next_time).toString();

			String msg = clientUpgradeRes.guideMemo;
			if(TextUtils.isEmpty(msg)){
				msg = "";
			}
			msg = msg.replaceAll("\\\\n", "\n");
			// The silent variant uses its own listener and strings but has the same
			// non-dismissable shape as the normal dialog.
			final OnClickListener listener = new SilentUpgradeDialogListener(clientUpgradeRes,this);
			OnKeyListener onKeyListener = new DialogInterface.OnKeyListener(){  
					public boolean onKey(DialogInterface dialog,int keyCode,  
							KeyEvent event) {  

						return true;  
						}  
				};
			alert(topActivity, UpgradeConfig.getInstance().getUpgradeDialogIcon(), title, msg, posBtn, listener, negBtn, listener, onKeyListener, false);
			// Ends the silent phase. The normal phase opened alongside it is not ended on this
			// path.
			MainLinkRecorder.getInstance().endLinkRecordPhase("NORMAL_UPDATE", "silentUpdate_Bombox_Time");
			MainLinkRecorder.getInstance().commitLinkRecord("NORMAL_UPDATE");		
			
			LoggerUtils.writeUpdateMonitorLog("SILENT-UPGRADE",
					"HomeSilentUpgrade.show", "160201-01", "newversion",
					clientUpgradeRes.upgradeVersion);
			
			LoggerFactory.getTraceLogger().info(TAG, "静默弹框");
		} catch (Throwable e) {
			LoggerFactory.getTraceLogger().error(TAG, "静默弹框异常" , e);
			mUpdateDialog = null;
		}
	}
	final void showForceDialog(final ClientUpgradeRes clientUpgradeRes, final Activity topActivity) {
		try {
			String title = ResourcesUtil.getString(R.string.about_update_find_new_version);
			String posBtn = ResourcesUtil.getString(R.string.about_update_now).toString();
			String msg = clientUpgradeRes.guideMemo;
			if(TextUtils.isEmpty(msg)){
				msg = "";
			}
			
			msg = msg.replaceAll("\\\\n", "\n");
			
			final OnClickListener listener = new UpgradeDialogListener(clientUpgradeRes,this);
			
			// Back and other keys are consumed, and the dialog has no negative button, so the user
			// cannot dismiss a forced upgrade.
			OnKeyListener onKeyListener = new DialogInterface.OnKeyListener(){  
					public boolean onKey(DialogInterface dialog,int keyCode,  
							KeyEvent event) {  

						return true;  
						}  
			};
			
			// The eight-argument overload passes null for the negative button, so only "update
			// now" appears.
			alert(topActivity, UpgradeConfig.getInstance().getUpgradeDialogIcon(), title, msg, posBtn, listener, onKeyListener, false);
			
			
			LoggerUtils.writeUpdateBehaviorLog(UserBehaviorIdEnum.OPENPAGE,
					"ForceUpgradeAfterLogin.show", "UC-QZSJ-160201-01", "",
					"newversion", clientUpgradeRes.upgradeVersion);
			
			LoggerFactory.getTraceLogger().info(TAG, "强制升级弹框 ，sync版本后可以走到这里，setDoSilentDownload false");
		} catch (Throwable e) {
			mUpdateDialog = null;
			LoggerFactory.getTraceLogger().error(TAG, "强制升级弹框异常，sync版本后可以走到这里 setDoSilentDownload true" , e);
		}
	}
	

	public static Activity getCanAlertTopActivity() {
		Activity topActivity = null;
		// The context holds the top activity through a WeakReference, which may already be
		// cleared.
		WeakReference<Activity> topActivityOp = LauncherApplicationAgent
				.getInstance().getMicroApplicationContext().getTopActivity();
		if (topActivityOp != null) {
			Activity activity = topActivityOp.get();
			LoggerFactory.getTraceLogger().info(
					TAG,
					"topActivity: "
							+ (activity != null ? activity.toString() : "null"));

			// Only activities whose class name is on the alert white list are returned; any other
			// activity gives null, so no dialog is shown.
			if (activity != null && UpdateUtils.isInAlertWhiteList(activity.getClass().getName())) {
				topActivity = activity;
			}
		}
		return topActivity;
	}
	
	@Override
	protected void onCreate(Bundle params) {
		// Task scheduling and RPC come from this service's context. The disk and memory caches
		// come from the launcher's context.
		MicroApplicationContext microApplicationContext = getMicroApplicationContext();
		taskScheduleService = (TaskScheduleService) microApplicationContext.findServiceByInterface(TaskScheduleService.class.getName());
		mDiskCacheService = (DiskCacheService) LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(DiskCacheService.class.getName());
		mGenericMemCacheService = (GenericMemCacheService) LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(GenericMemCacheService.class.getName());
		RpcService rpcService = (RpcService) microApplicationContext.findServiceByInterface(RpcService.class.getName()); 
		// Every call to versionUpdateCheck goes through this proxy.
		clientVersionServiceFacade = rpcService.getRpcProxy(ClientUpgradeFacade.class);
	}

	@Override
	protected void onDestroy(Bundle params) {
	}
	
	@Override
	public void update(String downLoadUrl, String downLoadFileMD5,boolean forceExitApp, Bundle bundle, UpgradeDownloadCallback callback){

		
		/**
		 * 检查是否已经下载完成存在本地的，如果MD5对应则直接安装这个包
		 * 如果md5不对应则删除本地这个包
		 */
		TaskScheduleService taskService = (TaskScheduleService) LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(TaskScheduleService.class.getName());
		// Package reuse runs on the URGENT executor, because hashing and file checks stay off the
		// caller's thread.
		taskService.acquireExecutor(TaskScheduleService.ScheduleType.URGENT).execute(new Runnable() {
			
			@Override
			public void run() {
				String tempUpgradeVersion = null;
				if (null != bundle) {
					// A null bundle leaves upgradeVersion null. The path lookup below still
					// receives it, and normalUpdate then falls back to DEFAULT_APKNAME.
					tempUpgradeVersion = bundle.getString("update_version");
				}
				final String upgradeVersion = tempUpgradeVersion;
				
				/**
				 * 检查是否已经下载完成存在本地的，如果MD5对应则直接安装这个包
				 * 如果md5不对应则删除本地这个包
				 */
				try {
					String upgradeApkFilePath = UpdatePackageManager.getInstance().getUpgradeApkFilePath(upgradeVersion);
					File apkPackageFile = new File(upgradeApkFilePath);
					//文件存在且是正常文件的时候，当对本地存在的升级包MD5校验成功时，直接使用该包进行升级
					if (apkPackageFile.exists() && apkPackageFile.isFile()){
						// On a mismatch, checkMD5 deletes the file and shows the retry dialog,
						// then execution falls through to a fresh download.
						if(checkMD5(upgradeApkFilePath, downLoadFileMD5,forceExitApp,upgradeVersion)) {
							LoggerUtils.writeUpdateBehaviorLog(UserBehaviorIdEnum.EVENT,"reuse_upgrade_package","UPGRADE-REUSE-DOWNLOAD-PACKAGE", "", "newversion", upgradeVersion);
							// Install type 22 is reported on this path even when forceExitApp is
							// true.
							reportClickInstallApk(upgradeVersion,22);
							UpdateUtils.installApk(upgradeApkFilePath);
							// With forceExitApp true, the process ends here and the return below
							// is never reached.
							forceExit(forceExitApp,getMicroApplicationContext());
							return;
						}
					}
				} catch (Exception e) {
					// A failed lookup or check is logged, and a new download is started instead.
					LoggerFactory.getTraceLogger().debug(TAG, "检查安装包是否完整异常");
				}
				
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						// Tests the raw flag, not the six-hour timed check, so a stale flag still
						// blocks a new download.
						if (mIsUpdating) {
							LoggerFactory.getTraceLogger().error(TAG, "正在更新中" + downLoadUrl);
							return;
						} else if (TextUtils.isEmpty(downLoadUrl)) {
							LoggerFactory.getTraceLogger().error(TAG, "下载新客户端路径错误：" + downLoadUrl);
						}
						LoggerFactory.getTraceLogger().info(TAG, "下载新客户端：" + downLoadUrl);
						
						// Must precede normalUpdate so that a silent download of the same URL and
						// version is stopped before the normal one is queued.
						preNormalUpdate(downLoadUrl, upgradeVersion);
						
						normalUpdate(downLoadUrl, downLoadFileMD5, forceExitApp, upgradeVersion, callback);
					}
				});
			}
		});
	}
	
	@Override
	public void update(String downLoadUrl, String downLoadFileMD5,boolean forceExitApp, Bundle bundle){

		// Same flow without an external callback; every extCallback call in normalUpdate is
		// null-guarded.
		update(downLoadUrl, downLoadFileMD5, forceExitApp, bundle, null);
	}
	
	/**
	 * 
	 * @Title: preNormalUpdate
	 * @Description: 在整个弹窗下载之前，应该做一些逻辑处理
	 * @param downloadUrl
	 * @param upgradeVersion
	 */
	final void preNormalUpdate(String downloadUrl, String upgradeVersion){

		/**
		 * 普通下载前，校验是否在静默下载，如果在静默下载，则先cancel掉静默下载任务
		 */
		LoggerFactory.getTraceLogger().debug(TAG, "普通下载前，校验是否在静默下载，如果在静默下载，则先cancel掉静默下载任务");
		// Example: a silent task already downloading the same URL and version is cancelled, so two
		// downloads of one package never run at once.
		if(UpgradeSilentManager.isSilentDownloading(downloadUrl,upgradeVersion)){
			LoggerFactory.getTraceLogger().debug(TAG, "普通下载前，检测到静默正在下载中，cancel掉静默任务");
			UpgradeSilentManager.stopSilentDownload(downloadUrl,upgradeVersion);
		}
		
	}
	final void normalUpdate(final String downLoadUrl, final String downLoadFileMD5,final boolean forceExitApp, final String upgradeVersion, final UpgradeDownloadCallback extCallback){

		final MicroApplicationContext context = getMicroApplicationContext();
		final UpgradeExternalDownloadManager downloadService =  (UpgradeExternalDownloadManager) context.getExtServiceByInterface(UpgradeExternalDownloadManager.class.getName());
		
		// Wraps the caller's callback. Each event is forwarded when extCallback is non-null, and
		// this class adds busy-flag, logging, verification and install handling.
		UpgradeDownloadCallback callback = new UpgradeDownloadCallback(){

			@Override
			public void onLoadNotificationConfig(UpgradeDownloadRequest request) {
				// normalUpdate invokes this itself on the empty request before filling it, so
				// fields the caller sets may be overwritten below.
				if(extCallback != null){
					extCallback.onLoadNotificationConfig(request);
				}
			}

			@Override
			public void onProgress(UpgradeDownloadRequest request, int progress) {
				// Keeps the flag set but does not refresh mLastUpdatingTime.
				mIsUpdating = true;
				if(extCallback != null){
					extCallback.onProgress(request, progress);
				}
			}

			@Override
			public void onPrepare(UpgradeDownloadRequest request) {
				mIsUpdating = true;
				// The six-hour window in isUpdatingAndUpdateStateTimeReasonable counts from this
				// timestamp.
				mLastUpdatingTime = System.currentTimeMillis();
				if(extCallback != null){
					extCallback.onPrepare(request);
				}
			}

			@Override
			public void onFinish(UpgradeDownloadRequest request, final String savePath) { 
				if(extCallback != null){
					extCallback.onFinish(request, savePath);
				}
				// The phase measured here is started at the end of normalUpdate, so it covers the
				// whole download.
				long upgradeDownloadPhaseTime = MainLinkRecorder.getInstance().endLinkRecordPhase("NORMAL_UPDATE", "normalUpdate_UpdateSuccess_Time");
				MainLinkRecorder.getInstance().commitLinkRecord("NORMAL_UPDATE");
				Map<String , String> extMap = new HashMap<String, String>() ;
				extMap.put("upgrade_download_time_consume", String.valueOf(upgradeDownloadPhaseTime));
				extMap.put("newversion", upgradeVersion);
				LoggerUtils.writeUpdateBehaviorLog(UserBehaviorIdEnum.EVENT, "download_consume_time", "UPGRADE-DOWNLOAD-TIME-CONSUME-0323",
						"",extMap);
				
				// Cleared before verification, so a new download can be requested while the MD5
				// check runs.
				mIsUpdating = false;
				TaskScheduleService taskService = (TaskScheduleService) LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(TaskScheduleService.class.getName());
				// Hashing the APK and installing run on the URGENT executor, off the callback's
				// thread.
				taskService.acquireExecutor(TaskScheduleService.ScheduleType.URGENT).execute(new Runnable() {
							
							@Override
							public void run() {
								// On success, both persistent failure counters are reset. Install
								// type is 33 for forced upgrades and 22 otherwise. On failure,
								// checkMD5 has already posted the retry dialog.
								if(checkMD5(savePath,downLoadFileMD5,forceExitApp,upgradeVersion)){
									SharePreferenceUtil.reInitDownloadFailedCount();
									SharePreferenceUtil.reInitDownloadMd5Failed();

									int installType = 22;
									if(forceExitApp){
										installType = 33;
									}
									reportClickInstallApk(upgradeVersion,installType);
									UpdateUtils.installApk(savePath);
									forceExit(forceExitApp,context);
								}
								// The progress dialog is closed whether verification passed or
								// failed.
								closeDialog(context);
							}
					});
				LoggerFactory.getTraceLogger().info(TAG, "在线下载onFinish，setDoSilentDownload true");
			}

			@Override
			public void onFailed(UpgradeDownloadRequest request, int errorCode,
					String reason) {
				
				if(extCallback != null){
					extCallback.onFailed(request, errorCode, reason);
				}
				
				mIsUpdating = false;
				// The failure count is persistent, and the incremented value goes into the log.
				SharePreferenceUtil.recordDownloadFailed();
				Map<String , String> extMap = new HashMap<String, String>() ;
				extMap.put("upgrade_download_fail_count", String.valueOf(SharePreferenceUtil.getDownloadFailedCount()));
				extMap.put("newversion", upgradeVersion);
				LoggerUtils.writeUpdateBehaviorLog(UserBehaviorIdEnum.EVENT, "download_failed", "UPGRADE-DOWNLOAD-FAILED-0323",
						"",extMap);
				LoggerFactory.getTraceLogger().info(TAG, "在线下载onFailed，setDoSilentDownload true");
				
				// A forced upgrade waits 4500 ms, then shows the non-cancelable retry dialog. An
				// optional upgrade only closes the progress dialog.
				if(forceExitApp){
					new Handler(Looper.getMainLooper()).postDelayed(new Runnable(){  
						/**
						 * 延迟4.5秒后关闭进度框，并根据是否强制升级处理下载失败
						 */
						@Override
						public void run() {
							closeDialog(context);
							dealDownloadFailed(forceExitApp,upgradeVersion);
						}     	   
				    }, 4500);
				}else{
					closeDialog(context);
				}
			}

			@Override
			public void onCancel(UpgradeDownloadRequest request) {
				
				// This event is handled locally only: it resets the busy flag and writes a trace
				// line.
				mIsUpdating = false;
				LoggerFactory.getTraceLogger().info(TAG, "在线下载onCancel，setDoSilentDownload true");
				
			}
		};
		
		UpgradeDownloadRequest request = new UpgradeDownloadRequest();
		callback.onLoadNotificationConfig(request);
		request.setAppId(null);
		request.setDescription(ResourcesUtil.getString(
				R.string.client_update_desc));
		request.setDownloadUrl(downLoadUrl);
		LoggerFactory.getTraceLogger().info(TAG, "nomalUpdate  upgradeVersion = " + upgradeVersion);
		// Example: an empty upgradeVersion, or an empty name from the package manager, gives
		// DEFAULT_APKNAME.
		String upgradeApkFileName = UpdatePackageManager.getInstance().getUpgradeApkFileName(upgradeVersion);
		if(TextUtils.isEmpty(upgradeVersion) || TextUtils.isEmpty(upgradeApkFileName)){
			upgradeApkFileName = DEFAULT_APKNAME;
		}
		request.setFileName(upgradeApkFileName);
		request.setShowRunningNotification(true);
		// The notification title is the app label, or "" if the label cannot be read.
		request.setTitle(getAppName(context.getApplicationContext()));
		//开始下载
		downloadService.addDownload(request, callback);
		
		// Started after the download is queued; onFinish ends and commits it.
		MainLinkRecorder.getInstance().initLinkRecord("NORMAL_UPDATE");
		MainLinkRecorder.getInstance().startLinkRecordPhase("NORMAL_UPDATE", "normalUpdate_UpdateSuccess_Time");
		
	}
	
	private static String getAppName(Context context) {
		// Any failure in the package lookup or label load returns the empty string.
		String appName = "";
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			return packageInfo.applicationInfo.loadLabel(
					context.getPackageManager()).toString();
		} catch (Throwable e) {
			// 获取失败时返回空名称
		}
		return appName;
	}
	
	final void closeDialog(MicroApplicationContext context) {
		try {
			// The progress dialog is dismissed only when a live top activity exists. Errors are
			// logged as warnings and not rethrown.
			if (context.getTopActivity() != null
					&& context.getTopActivity().get() != null) {
				context.dismissProgressDialog();
			}
		} catch (Throwable e) {
			LoggerFactory.getTraceLogger().warn(TAG, e.getMessage());
		}
	}
	
	final void forceExit(boolean forceExitApp, MicroApplicationContext context){
		
		// When true, the context is asked to exit and then the VM is terminated, so no code after
		// the call runs. When false, this does nothing.
		if(forceExitApp){
			context.exit();
			System.exit(0);
		}
		
	}

	@Override
	public void update(final UpdateInfo updateInfo) {
		ClientUpgradeRes clientUpgradeRes = UpdateUtils.convert(updateInfo);
		ClientUpgradeResWrap clientUpgradeResWrap = new ClientUpgradeResWrap();
		clientUpgradeResWrap.clientUpgradeRes = clientUpgradeRes;
		// Login-tagged, so the sync-only pop-up conditions do not apply.
		clientUpgradeResWrap.dataSourceType = "upgrade_from_login";
		update(clientUpgradeResWrap);
	}

	@Override
	public void update(UpgradeSyncInfo upgradeSyncInfo) {
		ClientUpgradeRes clientUpgradeRes = UpdateUtils.convert(upgradeSyncInfo);
		ClientUpgradeResWrap clientUpgradeResWrap = new ClientUpgradeResWrap();
		clientUpgradeResWrap.clientUpgradeRes = clientUpgradeRes;
		// Sync-tagged, so the interval, network and user checks apply when updateImmediately runs.
		clientUpgradeResWrap.dataSourceType = "upgrade_from_sync";
		update(clientUpgradeResWrap);
	}

	@Override
	public void updateRpcRes(ClientUpgradeRes clientUpgradeRes) {
		ClientUpgradeResWrap clientUpgradeResWrap = new ClientUpgradeResWrap();
		clientUpgradeResWrap.clientUpgradeRes = clientUpgradeRes;
		// A raw RPC result is tagged as sync data too and gets the same pop-up checks.
		clientUpgradeResWrap.dataSourceType = "upgrade_from_sync";
		update(clientUpgradeResWrap);
	}


	@Override
	public void updateUpgradeInfoCacheForSilent(ClientUpgradeRes clientUpgradeRes) {
		LoggerFactory.getTraceLogger().info(TAG,"更新静默升级信息");
		// update(wrap) calls this only after needUpdate passes.
		UpgradeSilentManager.updateUpgradeInfoForSilent(clientUpgradeRes);
	}

	final void reportClickInstallApk(String upgradeVersion,int installType) {
		// 22 and any unrecognised type keep the NORMAL name; 11 maps to SILENT and 33 to FORCE.
		String subName = "UPGRADE-NORMAL-160323";
		if(22 == installType){
			subName = "UPGRADE-NORMAL-160323";
		}else if(11 == installType){
			subName = "UPGRADE-SILENT-160323";
		}else if(33 == installType){
			subName = "UPGRADE-FORCE-160323";
		}
		Map<String, String> reportMap = new HashMap<String, String>();
		reportMap.put("newversion", upgradeVersion);
		LoggerUtils.writeUpdateMonitorLog("UPGRADE-CLICK-INSTALL-160216-001", subName,
				"UpgradeClickInstall", reportMap);
		// Both the current product version and the target version with its install type are
		// persisted; each is skipped when empty.
		String productVersion = AppInfo.getInstance().getmProductVersion();
		if (!TextUtils.isEmpty(productVersion)) {
			SharePreferenceUtil.setClickInstallCurrentVersion(productVersion);
		}
		if (!TextUtils.isEmpty(upgradeVersion)) {
			SharePreferenceUtil.setClickUpgradeTargetVersion(upgradeVersion,installType);
		}
	}
	
	final boolean checkMD5(String upgradeApkFilePath, String downLoadFileMD5,boolean forceExitApp,String upgradeVersion){
		boolean rtn = false;
		String UPDATE_CHECK_MD5 = null;
		try {
			// The config interface is loaded through that bundle's class loader and invoked
			// reflectively on the external service object.
			ClassLoader classLoader = LauncherApplicationAgent.getInstance().getBundleContext().findClassLoaderByBundleName("android-phone-mobilesdk-commonbizservice");
			MicroApplicationContext context = LauncherApplicationAgent.getInstance().getMicroApplicationContext();
			ExternalService extService = context.getExtServiceByInterface("com.alipay.mobile.base.config.ConfigService");

			Class<?> userServiceInterface = classLoader.loadClass("com.alipay.mobile.base.config.ConfigService");
			Method getConfig = userServiceInterface.getDeclaredMethod("getConfig", String.class);
			Object getConfigRtn = getConfig.invoke(extService, "UPDATE_CHECK_MD5");
			UPDATE_CHECK_MD5 = (String) getConfigRtn;
		} catch (Exception e) {
			LoggerFactory.getTraceLogger().error(TAG,"getConfig() UPDATE_CHECK_MD5 error",e);
		}
		LoggerFactory.getTraceLogger().info(TAG, "升级MD5校验的开关值为：" +UPDATE_CHECK_MD5);
		// Only "YES", in any case, enables hashing. Null, "NO" or a failed lookup return true
		// without reading the file.
		if(!"YES".equalsIgnoreCase(UPDATE_CHECK_MD5)){
			
			rtn = true;
			LoggerFactory.getTraceLogger().info(TAG, "升级MD5校验的开关值为："+UPDATE_CHECK_MD5+" ，不做MD5校验");
		}else{
			String md5sum = MD5Util.md5sum(upgradeApkFilePath);
			LoggerFactory.getTraceLogger().error(TAG,"服务端下发的md5：" + downLoadFileMD5 +", 下载到的文件的md5：" + md5sum );
			// Example: with the switch on, a server sum "ABC…" and a local "abc…" compare equal
			// ignoring case and pass.
			if (!StringUtils.isEmpty(md5sum) && !StringUtils.isEmpty(downLoadFileMD5)) {
				if (StringUtils.equalsIgnoreCase(downLoadFileMD5, md5sum)) {
					rtn = true;
					LoggerFactory.getTraceLogger().info(TAG, "apk文件的MD5校验通过，启动安装");
				} else {
					LoggerFactory.getTraceLogger().error("UPDATE", "apk文件MD5校验失败！");
					rtn = false;
					checkMd5Failed(forceExitApp,upgradeVersion);
					// A mismatched file is deleted, so the next attempt downloads again instead of
					// reusing it.
					UpdatePackageManager.getInstance().deletePackageFile(upgradeApkFilePath);
				}
			} else {
				rtn = false;
				LoggerFactory.getTraceLogger().info(TAG, "存在为空的MD5！无法安装");
				// An empty sum counts as a failure and shows the retry dialog, but the file is
				// kept.
				checkMd5Failed(forceExitApp,upgradeVersion);
			}
		}
		
		return rtn;
	}

	private void checkMd5Failed(final boolean forceExitApp,final String upgradeVersion) {
		// Increments the persistent MD5-failure count, which onFinish resets after a successful
		// check.
		SharePreferenceUtil.recordDownloadMd5Failed();
		Map<String , String> extMap = new HashMap<String, String>() ;
		extMap.put("upgrade_download_md5_fail_count", String.valueOf(SharePreferenceUtil.getDownloadMd5FailedCount()));
		extMap.put("newversion", upgradeVersion);
		LoggerUtils.writeUpdateBehaviorLog(UserBehaviorIdEnum.EVENT, "download_md5_failed", "UPGRADE-DOWNLOAD-MD5-FAILED-0323",
				"",extMap);
		new Handler(Looper.getMainLooper()).post(new Runnable(){  
		     public void run() {  
		    	 
		    	 LoggerFactory.getTraceLogger().info(TAG, "提示(MD5校验失败导致的)升级失败!");
					try {
						// A cleared top-activity reference fails while the dialog is built; the
						// catch below logs it.
						Activity topActivity = getMicroApplicationContext().getTopActivity().get();
						UpdateRetryDialog.Builder builder = new UpdateRetryDialog.Builder(topActivity);
						builder.setTitle(ResourcesUtil.getString(R.string.retry_download_title));
						builder.setMessage(ResourcesUtil.getString(R.string.upgrade_download_failed));
						builder.setPositiveButton(ResourcesUtil.getString(R.string.retry_download), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											// Clearing the ignore entry lets the retried version
											// be prompted again.
											mDiskCacheService.remove("about_ignore_update_version");
											retryDownloadOrNot(true,forceExitApp);
											writeRetryChoiceLog("redown");
										}
								});
						// Forced upgrades get no cancel button, so retry is the only choice.
						if(!forceExitApp){
							builder.setNegativeButton(ResourcesUtil.getString(R.string.update_cancel), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,	int which) {
									retryDownloadOrNot(false,forceExitApp);
									writeRetryChoiceLog("cancel");
								}
							});
						}
						builder.show();
						LoggerUtils.writeUpdateBehaviorLog(UserBehaviorIdEnum.OPENPAGE, "redownload",
								"UC-SECURITY-150925-01", "",
								"newversion", upgradeVersion);
					} catch (Throwable e) {	
						LoggerFactory.getTraceLogger().info(TAG, "提示升级失败时崩溃！");
						LoggerFactory.getTraceLogger().error(TAG, e);
					}
		     }  
		}); // end of post
	}
	

	final void dealDownloadFailed(boolean forceExitApp,String upgradeVersion){
		// Only forced upgrades get a follow-up dialog; optional failures end with the closed
		// progress dialog.
		if(forceExitApp){
			forceUpdateDownloadFailed(upgradeVersion);
		}
	}
	
	private void forceUpdateDownloadFailed(final String upgradeVersion){
		LoggerFactory.getTraceLogger().info(TAG, "强升下载失败!");
		
		try {
			final  Activity topActivity = getMicroApplicationContext().getTopActivity().get();
			UpdateRetryDialog.Builder builder = new UpdateRetryDialog.Builder(
					topActivity);
			builder.setTitle(ResourcesUtil
					.getString(R.string.retry_download_title));
			builder.setMessage(ResourcesUtil.getString(R.string.upgrade_download_failed));
			// Non-cancelable with a single retry button, and retry always passes forceExitApp
			// true.
			builder.setCancelable(false);
			builder.setPositiveButton(
					ResourcesUtil.getString(R.string.retry_download),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							mDiskCacheService.remove("about_ignore_update_version");
							retryDownloadOrNot(true,true);
							writeRetryChoiceLog("force_redown");
						}
					});
			
			builder.show();
			LoggerUtils.writeUpdateBehaviorLog(UserBehaviorIdEnum.OPENPAGE, "redownload",
					"FORCE-DOWNLOAD-FAILED-160720", "",
					"newversion", upgradeVersion);
		} catch (Throwable e) {
			LoggerFactory.getTraceLogger().error(TAG, "提示升级失败时崩溃！" , e);
		}
		
	}
	
	final void retryDownloadOrNot(boolean toDownload,boolean forceExitApp) {
		// The retry key is filled by update(wrap) and updateCacheJustForRetry.
		ClientUpgradeRes clientUpgradeRes = (ClientUpgradeRes) mGenericMemCacheService.get(null,"update_info_cache_on_error_key");
		if(clientUpgradeRes != null){
			// A new listener is built from the cached response, so retries do not depend on the
			// original dialog.
			UpgradeDialogListener listener = new UpgradeDialogListener(clientUpgradeRes,this);
			if(toDownload){
				listener.startDownload();
			}else{
				listener.later();
				// Choosing later drops the retry entry, so a later retry finds nothing and takes
				// the branch below.
				mGenericMemCacheService.remove("update_info_cache_on_error_key");
			}
		}else{
			// Without cached data, a forced upgrade can only offer exiting the app, while an
			// optional one shows a toast.
			if(forceExitApp){
				try {
					Activity topActivity = getMicroApplicationContext().getTopActivity().get();
					UpdateRetryDialog.Builder builder = new UpdateRetryDialog.Builder(
							topActivity);
					builder.setTitle(ResourcesUtil.getString(R.string.update_fail_retry_title));
					builder.setMessage(ResourcesUtil.getString(R.string.update_fail_retry));
					builder.setPositiveButton(
							ResourcesUtil.getString(R.string.exit_wallet),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									forceExit(forceExitApp,getMicroApplicationContext());
								}
							});
					
					builder.show();
				} catch (Throwable e) {
					LoggerFactory.getTraceLogger().info(TAG, "提示升级失败时崩溃！");
					LoggerFactory.getTraceLogger().error(TAG, e);
				}
			}else{
				LoggerFactory.getTraceLogger().info(TAG, "重试下载，非强升，updateRes 为空 ");
				getMicroApplicationContext().Toast(
						ResourcesUtil.getString(R.string.update_fail_retry),
						Toast.LENGTH_SHORT);
			}
			// Logged whenever the retry cache was empty, with the forced flag as its parameter.
			Behavor behavor = new Behavor();
			behavor.setUserCaseID("UC-SECURITY-150926-01");
			behavor.setSeedID("nocache");
			behavor.setParam1(String.valueOf(forceExitApp));
			LoggerFactory.getBehavorLogger().event(null, behavor);
			
			
		}
	}
	final void writeRetryChoiceLog(String choice){
		// choice is "redown", "cancel" or "force_redown", depending on which button was clicked.
		Behavor behavor = new Behavor();
		behavor.setUserCaseID("UC-SECURITY-150925-02");
		behavor.setSeedID("failinstall");
		behavor.setParam1(choice);
		LoggerFactory.getBehavorLogger().click(behavor);	
	}
	
	@Override
	public boolean isUpdating() {
		// Returns the raw flag without the six-hour expiry check.
		return mIsUpdating;
	}

	@Override
	public void reInitUpdateDialog() {
		LoggerFactory.getTraceLogger().debug(TAG,"reInitDialogState");
		// After this, updateImmediately treats no dialog as showing and may pop a new one.
		mUpdateDialog = null;
	}

	@Override
	public void alert(Context context, Drawable icon, String title,
			String msg, String okText, OnClickListener listener,
			OnKeyListener onKeyListener, boolean isCancelable) {
		// No negative button and a null bundle, so the pop-up time is recorded.
		alert(context, icon, title, msg, okText, listener, null, null, onKeyListener, isCancelable, null);
	}
	
	@Override
	public void alert(Context context, Drawable icon, String title,
			String msg, String okText, OnClickListener okListener,
			String cancelText, OnClickListener cancelListener,
			OnKeyListener onKeyListener, boolean isCancelable) {
		// The bundle is null, so the pop-up time is always recorded through this overload.
		alert(context, icon, title, msg, okText, okListener, cancelText, cancelListener, onKeyListener, isCancelable, null);
	}
	
	@Override
	public void alert(Context context, Drawable icon, String title,
			String msg, String okText, OnClickListener okListener,
			String cancelText, OnClickListener cancelListener,
			OnKeyListener onKeyListener, boolean isCancelable, Bundle bundle){
		// Normal, silent and force dialogs all reach this method through overloads with a null
		// bundle, so each of them records the pop-up time.
		UpdateCommonDialog.Builder builder = new UpdateCommonDialog.Builder(context);
		builder.setIcon(icon);
		builder.setCancelable(isCancelable);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setOnKeyListener(onKeyListener);
		builder.setPositiveButton(okText, okListener);
		builder.setNegativeButton(cancelText, cancelListener);
		// The returned dialog is kept so updateImmediately can test whether it is still showing.
		mUpdateDialog = builder.show();
		
		
		/**
		 * 如果是关于页手动检测的升级，弹框后不设置静默间隔
		 */
		if(bundle != null && "upgrade_from_about_check".equals(bundle.getString("upgrade_dialog_from_where"))){
			LoggerFactory.getTraceLogger().debug(TAG,"由关于页检测升级触发弹框，不设置静默期");
		}else{
			//写入弹窗时间，该时间再次弹窗时，会判断静默期
			UpdateUtils.setPopUpgradeDialogTime(System.currentTimeMillis());
		}
  }

}
