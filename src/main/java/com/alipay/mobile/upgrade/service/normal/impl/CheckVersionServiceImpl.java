/*
 * Checks for a newer client version and, when one exists, shows an upgrade dialog; otherwise it
 * shows a toast. checkNewVersion does its work on a background executor: it shows a progress
 * dialog, gets a ClientUpgradeRes through CheckNewVersionBiz, classifies it, and hands off to one
 * of the deal methods, which dismiss the dialog. checkHasNewVersion and getClientUpgradeRes read
 * the same cached response, so whichever of the three is called first makes the RPC and the others
 * reuse it. Dialogs go through UpdateServices.alert on the main looper. Their buttons either
 * install an apk or start a download, and then reset the update dialog.
 */
package com.alipay.mobile.upgrade.service.normal.impl;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnKeyListener;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.alipay.mobile.android.security.upgrade.R;
import com.alipay.mobile.android.security.upgrade.log.LoggerUtils;
import com.alipay.mobile.android.security.upgrade.log.mainlink.MainLinkRecorder;
import com.alipay.mobile.android.security.upgrade.service.UpdatePackageManager;
import com.alipay.mobile.android.security.upgrade.service.UpdateServices;
import com.alipay.mobile.android.security.upgrade.util.ResourcesUtil;
import com.alipay.mobile.android.security.upgrade.util.SharePreferenceUtil;
import com.alipay.mobile.android.security.upgrade.util.UpdateUtils;
import com.alipay.mobile.android.security.upgrade.util.UpgradeConstants;
import com.alipay.mobile.common.info.AppInfo;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.logging.api.behavor.Behavor;
import com.alipay.mobile.common.rpc.RpcException;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.service.common.TaskScheduleService;
import com.alipay.mobile.upgrade.service.CheckNewVersionBiz;
import com.alipay.mobile.upgrade.service.normal.CheckVersionService;
import com.alipay.mobileappcommon.biz.rpc.client.upgrade.model.ClientUpgradeRes;

import java.util.HashMap;
import java.util.Map;

/**
 * All three public entry points share mClientUpgradeRes, and the package-private helpers read that
 * field rather than a parameter, so they must run after it has been filled.
 */
public class CheckVersionServiceImpl implements CheckVersionService{

    protected static final String TAG = "CheckVersionServiceImpl";
    /**
     * Cached upgrade response, filled lazily by the first public call. This class never clears it,
     * so later checks reuse the same response. It stays null after a failed or empty RPC, which
     * lets the next call retry.
     */
    ClientUpgradeRes mClientUpgradeRes;

    @Override
    public void checkNewVersion(final Activity activity, final Drawable upgradeIcon) {

        // The RPC and the checks run on the NORMAL executor rather than the caller's thread. UI
        // feedback goes through the micro application context.
        TaskScheduleService taskScheduleService = (TaskScheduleService) LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(TaskScheduleService.class.getName());
        taskScheduleService.acquireExecutor(TaskScheduleService.ScheduleType.NORMAL).execute(new Runnable() {
            @Override
            public void run() {
                try {
                    UpdateServices updateServices = (UpdateServices ) LauncherApplicationAgent.getInstance().getMicroApplicationContext().getExtServiceByInterface(UpdateServices. class.getName());
                    // Returning here happens before the progress dialog is shown, so there is
                    // nothing to dismiss.
                    if(updateServices == null){
                        LoggerFactory.getTraceLogger().debug(TAG,"updateServices is null");
                        return;
                    }
                    // A download already in progress only produces a toast, and no new check
                    // starts.
                    if (updateServices.isUpdating()) {
                        LauncherApplicationAgent.getInstance().getMicroApplicationContext().Toast(ResourcesUtil.getString(R.string.alipay_downloading_new_app), Toast.LENGTH_LONG);
                        return;
                    }
                    // Every later path must dismiss this dialog. dealHasNewVersion,
                    // dealDataInValid, both branches of dealHasNoNewVersion and the catch block
                    // each do so.
                    LauncherApplicationAgent.getInstance().getMicroApplicationContext().showProgressDialog(ResourcesUtil.getString(R.string.about_check_new_app));

                    // Only the first call with an empty cache makes the RPC; a cached response is
                    // reused without a network call.
                    if(mClientUpgradeRes == null) {
                        LoggerFactory.getTraceLogger().debug(TAG,"升级Rpc请求");
                        CheckNewVersionBiz checkNewVersionBiz = new CheckNewVersionBiz();
                        mClientUpgradeRes = checkNewVersionBiz.checkNewVersion();
                    }

                    // hasNewVersion returns false for a null response, so short-circuiting keeps
                    // netType from being read on null. Both this and the network condition must
                    // hold before the data is validated.
                    if(hasNewVersion(mClientUpgradeRes) && UpdateUtils.checkNetWorkCondition(mClientUpgradeRes.netType)) {
                        if(UpdateUtils.checkRPCDataIsValid(mClientUpgradeRes)) {
                            //关于页面任务，需要有个静默升级非默许更新
                            updateSilentUpgradeInfo();
                            // The silent-upgrade cache in UpdateServices is updated before the
                            // dialog is scheduled.
                            dealHasNewVersion(activity, upgradeIcon);
                        } else {
                            dealDataInValid();
                        }
                    } else {
                        // This branch covers both "no new status code" and "new version but
                        // network condition failed"; dealHasNoNewVersion tells them apart only by
                        // status 201.
                        dealHasNoNewVersion();
                    }
                }catch(Throwable throwable){
                    LauncherApplicationAgent.getInstance().getMicroApplicationContext().dismissProgressDialog();
                    LoggerFactory.getTraceLogger().error(TAG,"checkNewVersion() 异常",throwable);
                }
            }
        });
    }

    /**
     * 检查是否有新版本，返回升级状态
     */
    @Override
    public int checkHasNewVersion() {
        // Default result. It stays unchanged when the response is null, not a new-version code, or
        // fails the network check. For example, status 201 gives HAS_NO_NEW_VERSION, while 202
        // with valid data gives HAS_NEW_VERSION.
        int upgradeStatus = UpgradeConstants.HAS_NO_NEW_VERSION;
            try{
                if(mClientUpgradeRes == null) {
                    LoggerFactory.getTraceLogger().debug(TAG,"getClientUpgradeRes() Rpc请求");
                    CheckNewVersionBiz checkNewVersionBiz = new CheckNewVersionBiz();
                    mClientUpgradeRes = checkNewVersionBiz.checkNewVersion();
                    LoggerFactory.getTraceLogger().debug(TAG, mClientUpgradeRes == null ? "返回结果为空" : ("返回的状态：" + mClientUpgradeRes.resultStatus));
                }

                // Same classification as checkNewVersion but without any UI, so it can be called
                // from any thread that may block on the RPC.
                if (hasNewVersion(mClientUpgradeRes) && UpdateUtils.checkNetWorkCondition(mClientUpgradeRes.netType)) {
                    if(UpdateUtils.checkRPCDataIsValid(mClientUpgradeRes)) {
                        //关于页面任务，需要有个静默升级非默许更新
                        upgradeStatus = UpgradeConstants.HAS_NEW_VERSION;
                        updateSilentUpgradeInfo();
                    } else {
                        upgradeStatus = UpgradeConstants.HAS_SOME_ERROR;
                    }
                }
            }catch (RpcException rex) {
                upgradeStatus = UpgradeConstants.HAS_SOME_ERROR;
                LoggerFactory.getTraceLogger().error(TAG, "getClientUpgradeRes() 升级rpc请求异常",rex);
            } catch(Throwable e) {
                upgradeStatus = UpgradeConstants.HAS_SOME_ERROR;
                LoggerFactory.getTraceLogger().error(TAG, "getClientUpgradeRes() 其他异常",e);
            }
        return upgradeStatus;
    }

    @Override
    public ClientUpgradeRes getClientUpgradeRes() {
        // Returns the cached response when present. On failure it returns null, and the next call
        // tries the RPC again.
        if(mClientUpgradeRes == null) {
            try{
                LoggerFactory.getTraceLogger().debug(TAG,"getClientUpgradeRes() Rpc请求");
                CheckNewVersionBiz checkNewVersionBiz = new CheckNewVersionBiz();
                mClientUpgradeRes = checkNewVersionBiz.checkNewVersion();
            }catch (RpcException rex) {
                LoggerFactory.getTraceLogger().error(TAG, "getClientUpgradeRes() 升级rpc请求异常",rex);
            } catch(Throwable e) {
                LoggerFactory.getTraceLogger().error(TAG, "getClientUpgradeRes() 其他异常",e);
            }
        }
        return mClientUpgradeRes;
    }

    /**
     * 关于页面，更新非默许包升级的数据--
     * 用于标识是非默许包，以及其他一些数据，
     */
    final void updateSilentUpgradeInfo() {
        // UpdateServices is looked up on each call; if it or the response is absent, nothing is
        // cached.
        UpdateServices updateServices = (UpdateServices ) LauncherApplicationAgent.getInstance().getMicroApplicationContext().getExtServiceByInterface(UpdateServices. class.getName());
        if(updateServices != null && mClientUpgradeRes != null) {
            updateServices.updateUpgradeInfoCacheForSilent(mClientUpgradeRes);
        }
    }

    /**
     * 状态码202、203、204、206表示有新版本
     */
    final boolean hasNewVersion(ClientUpgradeRes result) {
        // Example: 202, 203, 204 and 206 give true; 201, 205 or a null response give false.
        boolean res = result != null &&  (result.resultStatus == 202 || result.resultStatus == 203 || result.resultStatus == 204 || result.resultStatus ==206);
        LoggerFactory.getTraceLogger().debug(TAG,"hasNewVersion() " + res);
        return res;
    }


    /**
     * 关键数据不合法的时候 做一些统一的处理
     */
    final void dealDataInValid() {
        // Reports the bad-data case to monitoring, then shows a generic service-error toast and
        // closes the progress dialog.
        LoggerUtils. writeUpdateMonitorLog("RPC-UPGRADE-DATA", "ABOUT-RPC-RES-KEY-DATA-NULL", "160526-04", "", "");
        LoggerFactory.getTraceLogger().debug(TAG, "关于页面task升级关键数据不合法，不弹框");
        String dataErrorTip = ResourcesUtil.getString(R.string.about_serve_system_business);
        LauncherApplicationAgent.getInstance().getMicroApplicationContext().Toast(dataErrorTip,Toast.LENGTH_LONG);
        LauncherApplicationAgent.getInstance().getMicroApplicationContext().dismissProgressDialog();
    }

    final void dealHasNoNewVersion() {
        //关于页面给出目前已经是最新客户端的提示
        if(mClientUpgradeRes != null && mClientUpgradeRes.resultStatus == 201) {
            String upToDateTip = ResourcesUtil.getString(R.string.about_is_new_client);
            LauncherApplicationAgent.getInstance().getMicroApplicationContext().Toast(upToDateTip, Toast.LENGTH_LONG);
            LauncherApplicationAgent.getInstance().getMicroApplicationContext().dismissProgressDialog();
        } else {
            dealDataInValid();
            LoggerFactory.getTraceLogger().debug(TAG,"dealHasNoNewVersion(),response is null or resultstatus less than 0");
        }
    }

    final void dealHasNewVersion(final Activity activity,final Drawable upgradeIcon) {

        // The package state is computed on the worker thread before posting. 1 shows no dialog, 2
        // shows the silent install dialog, and any other value shows the normal download dialog.
        final int  upgradePackageState = UpdateUtils.checkUpgradePackageState(mClientUpgradeRes);
        // Dialog work is posted to the main looper because it creates UI.
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                if(mClientUpgradeRes != null) {
                    // The target version is saved before the activity check, so it is recorded
                    // even when no dialog can be shown.
                    SharePreferenceUtil.setUpgradeVersion(mClientUpgradeRes.upgradeVersion);
                    if(activity == null || activity.isFinishing()){
                        LoggerFactory.getTraceLogger().info(TAG,"activity is null or activity is finishing");
                        return;
                    }

                    if(1 == upgradePackageState) {
                        LoggerFactory.getTraceLogger().info(TAG,"不弹任何框 ");
                    } else if(2 == upgradePackageState) {
                        showSilentDialog(mClientUpgradeRes,activity,upgradeIcon);
                    } else {
                        showNormalDialog(mClientUpgradeRes,activity,upgradeIcon);
                    }
                }
            }
        });
        // Dismissal runs right after posting, on the worker thread, without waiting for the posted
        // runnable to show its dialog.
        LauncherApplicationAgent.getInstance().getMicroApplicationContext().dismissProgressDialog();
    }

    /**
     * 显示普通的升级弹框
     */
    protected  void showNormalDialog(ClientUpgradeRes upgradeRes, Activity activity, Drawable upgradeIcon) {
        String title = ResourcesUtil.getString(R.string.about_update_find_new_version);
        //服务器下发的升级提示语，替换服务端\n字符串
        String guideMemo = upgradeRes.guideMemo;
        // The regex matches a literal backslash followed by n in the server text and turns it into
        // a real line break. For example, the six characters "a\nb" become "a", a newline, and
        // "b". A null or empty memo becomes "".
        guideMemo = TextUtils.isEmpty(guideMemo)?"":guideMemo.replaceAll("\\\\n", "\n");
        String positive = ResourcesUtil.getString(R.string.about_update_now).toString();
        String negative = ResourcesUtil.getString(R.string.about_update_next_time_to_choice);
        updateNormalAlertDialog(activity,upgradeRes,title,guideMemo,positive,negative,upgradeIcon);
    }

    /**
     * 显示静默升级的更新弹框
     */
    protected void showSilentDialog(ClientUpgradeRes upgradeRes, Activity activity,Drawable upgradeIcon) {
        // Unlike the other strings, the silent title is read from the activity's own resources.
        String silentTitle =  activity.getResources().getString(R.string.about_silent_update_find_new_version);
        String silentMsg = upgradeRes.guideMemo;
        silentMsg = TextUtils.isEmpty(silentMsg)?"":silentMsg.replaceAll("\\\\n", "\n");
        String silentPositive = ResourcesUtil.getString(R.string.silent_update_install);
        String silentNegative = ResourcesUtil.getString(R.string.silent_update_next_time);
        updateSilentAlertDialog(activity,upgradeRes,silentTitle,silentMsg,silentPositive,silentNegative,upgradeIcon);
    }

    private void updateSilentAlertDialog(Activity activity, final ClientUpgradeRes result, String silentTitle, String silentMsg, String silentPositive, String silentNegative,Drawable upgradeIcon) {
        try{

            final UpdateServices updateServices = (UpdateServices ) LauncherApplicationAgent.getInstance().getMicroApplicationContext().getExtServiceByInterface(UpdateServices. class.getName());

            //点击返回键不会退出
            OnKeyListener onKeyListener = new OnKeyListener(){
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return true;
                }
            };

            Bundle bundle = new Bundle();
            // Marks in the alert's extras that this dialog came from the manual check.
            bundle.putString("upgrade_dialog_from_where", "upgrade_from_about_check");
            //弹出静默升级框 --非默许更新

            updateServices.alert(activity,upgradeIcon ,silentTitle, silentMsg, silentPositive, new OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Logs the install click with the target version before anything else
                            // runs.
                            LoggerUtils. writeUpdateMonitorLog("SILENT-UPGRADE", "AboutSilentUpgrade.install", "160201-05", "newversion", result.upgradeVersion);

                            // The report and preference writes happen before the install starts.
                            reportClickInstall(result.upgradeVersion);

                            // Installs the apk at the path UpdatePackageManager gives for this
                            // target version, then resets the update dialog state.
                            UpdateUtils.installApk(UpdatePackageManager.getInstance().getUpgradeApkFilePath(result.upgradeVersion));
                            updateServices.reInitUpdateDialog();
                        }
                    }, silentNegative, new OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            LoggerUtils. writeUpdateMonitorLog("SILENT-UPGRADE", "AboutSilentUpgrade.cancel", "160201-06", "newversion", result.upgradeVersion);

                            dialog.dismiss();
                            // The cancel path also resets the dialog state, so both buttons leave
                            // UpdateServices in the same condition.
                            updateServices.reInitUpdateDialog();
                        }

                    },
                    onKeyListener,false,bundle);

            // The "show" event is logged only after alert returns without throwing.
            LoggerUtils. writeUpdateMonitorLog("SILENT-UPGRADE", "AboutSilentUpgrade.show", "160201-04", "newversion", result.upgradeVersion);
        }catch (Throwable e) {
            // Any Throwable while building or showing the dialog is only logged; no dialog or
            // toast follows.
            LoggerFactory.getTraceLogger().error(TAG, "updateSilentAlertDialog", e);
        }
    }

    private void updateNormalAlertDialog(Activity activity, final ClientUpgradeRes result, String title, String msg, String positive, String negative, Drawable upgradeIcon) {
        try {
            final UpdateServices updateServices = (UpdateServices ) LauncherApplicationAgent.getInstance().getMicroApplicationContext().getExtServiceByInterface(UpdateServices. class.getName());
            //点击返回键不会退出
            OnKeyListener onKeyListener = new OnKeyListener(){
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Consumes all keys so back cannot close the normal dialog either.
                    return true;
                }
            };

            Bundle bundle = new Bundle();
            bundle.putString("upgrade_dialog_from_where", "upgrade_from_about_check");
            //弹出普通升级框
            updateServices.alert(activity,upgradeIcon, title, msg,positive, new OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The "now" click is recorded as a behavior event tagged with the
                            // target version.
                            Behavor behavor = new Behavor();
                            behavor.setSeedID("now");
                            behavor.setUserCaseID("UC-SECURITY-ABOUT-151224-01");
                            behavor.setRefViewID("remindUpgradeView");
                            behavor.addExtParam("newversion",result.upgradeVersion);
                            LoggerFactory.getBehavorLogger().click(behavor);
                            Bundle bundle = new Bundle();
                            bundle.putString("update_version", result.upgradeVersion);
                            // Starts the download from the response's URL and full md5, passing
                            // the target version in the bundle. The response is then cached for a
                            // later retry.
                            updateServices.update(result.downloadURL, result.fullMd5,false, bundle);
                            updateServices.updateCacheJustForRetry(result);
                            updateServices.reInitUpdateDialog();
                        }
                    }, negative, new OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The "later" click is recorded like the confirm click, with a
                            // different seed and case id.
                            Behavor behavor = new Behavor();
                            behavor.setSeedID("later");
                            behavor.setUserCaseID("UC-SECURITY-ABOUT-151224-02");
                            behavor.setRefViewID("remindUpgradeView");
                            behavor.addExtParam("newversion",result.upgradeVersion);
                            LoggerFactory.getBehavorLogger().click(behavor);
                            dialog.dismiss();
                            updateServices.reInitUpdateDialog();
                            LoggerFactory.getTraceLogger().debug(TAG,"关于--普通弹框user cancel");
                        }
                    },
                    onKeyListener,false,bundle);
            LoggerFactory.getTraceLogger().debug(TAG,"关于--普通弹框");
            //关于页面手动升级打点
            MainLinkRecorder.getInstance().endLinkRecordPhase("CHECK_UPDATE", "checkUpdate_Bombox_Time");
            MainLinkRecorder.getInstance().commitLinkRecord("CHECK_UPDATE");

            // Logs a page-open event for the dialog view, separate from the two button-click
            // events.
            Behavor behavor = new Behavor();
            behavor.setUserCaseID("MM-20151224-1");
            behavor.setSeedID("aboutupdate");
            behavor.setViewID("remindUpgradeView");
            behavor.addExtParam("newversion",result.upgradeVersion);
            LoggerFactory.getBehavorLogger().openPage(behavor);
        }catch (Throwable e) {
            LoggerFactory.getTraceLogger().error(TAG,"关于--普通弹框出现异常",e);
        }
    }


    /*
     * 手动升级上报点击安装，并记录当前版本与目标版本
     */
    final void reportClickInstall(String upgradeVersion) {
        // The target version goes into the monitor report as a one-entry map.
        Map<String,String> reportMap = new HashMap<String, String>();
        reportMap.put("newversion", upgradeVersion);
        LoggerUtils. writeUpdateMonitorLog("UPGRADE-CLICK-INSTALL-160216-001", "UPGRADE-SILENT-160323","UpgradeClickInstall",reportMap);

        // The current product version is stored only when non-empty, so an empty value never
        // overwrites an earlier record.
        String productVersion = AppInfo.getInstance().getmProductVersion();
        if(!TextUtils.isEmpty(productVersion)) {
            SharePreferenceUtil.setClickInstallCurrentVersion(productVersion);
        }
        // The target version is likewise stored only when non-empty.
        if(!TextUtils.isEmpty(upgradeVersion)) {
            SharePreferenceUtil.setClickUpgradeTargetVersion(upgradeVersion, 11);
        }
    }
}
