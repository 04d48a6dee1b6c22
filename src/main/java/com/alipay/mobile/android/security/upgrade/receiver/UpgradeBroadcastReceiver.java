/*
 * Turns framework and upgrade broadcasts into calls on the update service. An activity-destroy
 * broadcast is handled right away on the receiving thread, and it only resets the update dialog
 * when that activity is on the alert white list. Every other action is handed to the task
 * scheduler, so parsing and service calls run off that thread. There, an update-client broadcast
 * becomes an UpdateInfo with a status code, which is logged, passed to update() and sometimes
 * shown at once. A login broadcast starts the silent download controller, and a resume of a
 * white-listed activity forces an immediate update.
 */
package com.alipay.mobile.android.security.upgrade.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alipay.mobile.android.security.upgrade.info.UpdateInfo;
import com.alipay.mobile.android.security.upgrade.log.LoggerUtils;
import com.alipay.mobile.android.security.upgrade.log.UserBehaviorIdEnum;
import com.alipay.mobile.android.security.upgrade.service.UpdateServices;
import com.alipay.mobile.android.security.upgrade.service.UpgradeSilentDriveController;
import com.alipay.mobile.android.security.upgrade.service.impl.UpdateServicesImpl;
import com.alipay.mobile.android.security.upgrade.util.UpdateUtils;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.service.common.TaskScheduleService;

import java.util.HashMap;
import java.util.Map;

/**
 * 升级通信广播接受者
 */
public class UpgradeBroadcastReceiver extends BroadcastReceiver{

    private static final String TAG = "UpgradeBroadcastReceiver";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        String action = intent.getAction();
        LoggerFactory.getTraceLogger().debug(TAG, "收到广播的action=" + action);
        // Destroy broadcasts never reach the scheduler, so the dialog reset is synchronous; a
        // missing update service or a non-white-listed activity makes this a no-op.
        if ("com.alipay.mobile.framework.ACTIVITY_DESTROY".equals(action)) {
            String activityName = intent.getStringExtra("com.alipay.mobile.framework.ACTIVITY_DATA");
            boolean canSendNotification = UpdateUtils.isInAlertWhiteList(activityName);
            if (canSendNotification) {
                UpdateServices updateServices = getUpdateServices();
                if (updateServices != null) {
                    LoggerFactory.getTraceLogger().debug(TAG,
                            "AlipayLogin 销毁 reInitDialog");
                    updateServices.reInitUpdateDialog();
                }
            }
            // Returning here keeps destroy broadcasts out of the background task, which would
            // otherwise look the service up again for nothing.
            return;
        }
        // 启动另一个线程来处理后续的事情
        getTaskScheduleService().parallelExecute(new Runnable() {

            @Override
            public void run() {
                LoggerFactory.getTraceLogger().info(TAG, "start a thread");
                UpdateServices updateServices = getUpdateServices();
                // The service is looked up again inside the task because the lookup can yield
                // null; a null stops the whole task, so login and resume actions are dropped as
                // well.
                if (updateServices == null) {
                    LoggerFactory.getTraceLogger().info(TAG, "updateServices == null");
                    return;
                }
                // 升级
                if ("com.alipay.mobile.about.UPDATE_CLIENT".equals(intent.getAction())) {
                    try {
                        Bundle upgradeInfo = intent.getExtras();
                        if (upgradeInfo != null) {
                            // Status starts at 201 and stays there for "0", for a missing key
                            // (Bundle.get returns null, then getString also returns null) or for
                            // any other value; "1" gives 202, "2" gives 203 and "3" gives 204.
                            int resultStatus = 201;
                            if (!"0".equals(upgradeInfo.get("upgrade_exist_new_version"))) {
                                String strResultStatus = upgradeInfo.getString("upgrade_exist_new_version");
                                if ("1".equals(strResultStatus)) {
                                    resultStatus = 202;
                                } else if ("2".equals(strResultStatus)) {
                                    resultStatus = 203;
                                } else if ("3".equals(strResultStatus)) {
                                    resultStatus = 204;
                                }
                            }

                            // Each field comes from a string extra, so an absent extra leaves that
                            // field null rather than failing.
                            UpdateInfo updateInfo = new UpdateInfo();

                            updateInfo.downloadURL = upgradeInfo.getString("upgrade_download_url");
                            updateInfo.guideMemo = upgradeInfo.getString("upgrade_guide_memo"); 
                            updateInfo.newestVersion = upgradeInfo.getString("upgrade_newest_version");
                            updateInfo.resultStatus = resultStatus; 
                            updateInfo.fullMd5 = upgradeInfo.getString("upgrade_package_full_md5"); 
                            updateInfo.upgradeVersion = upgradeInfo.getString("upgrade_version");

                            LoggerFactory.getTraceLogger().debug(TAG,
                                    "UPDATE args: downloadUrl=" + updateInfo.downloadURL); // 下载地址
                            LoggerFactory.getTraceLogger().debug(TAG,
                                    "UPDATE args: guideMemo=" + updateInfo.guideMemo); // 升级文案信息
                            LoggerFactory.getTraceLogger().debug(TAG,
                                    "UPDATE args: newestVersion=" + updateInfo.newestVersion); // 该版本默认显示版本
                            LoggerFactory.getTraceLogger().debug(TAG,
                                    "UPDATE args: resultStatus=" + resultStatus);// 升级等级信息
                            LoggerFactory.getTraceLogger().debug(TAG,
                                    "UPDATE args:fullMd5=" + updateInfo.fullMd5); // 全量升级的md5
                            LoggerFactory.getTraceLogger().debug(TAG,
                                    "UPDATE args:upgradeVersion=" + updateInfo.upgradeVersion); // 升级详细版本，
                                                                                            // 如：8.0.0
                            reportBehaviorLog(resultStatus, updateInfo);
                            // update() always receives the info; updateImmediately runs only for a
                            // status other than 201 and only while UpdateServicesImpl reports a
                            // top activity, so a 201 never forces a prompt from here.
                            updateServices.update(updateInfo);
                            if (resultStatus != 201 && UpdateServicesImpl.getCanAlertTopActivity() != null) {
                                updateServices.updateImmediately();
                            }
                        }
                    } catch (Exception e) {
                        // Any exception while reading extras or calling the service is logged and
                        // swallowed, so the broadcast never fails and the later action checks
                        // still run.
                        LoggerFactory.getTraceLogger().error(TAG, "解析登录信息异常", e);
                    }
                }
                
                // 静默升级
                if ("com.alipay.security.login".equals(intent.getAction())) {
                    // An intent carries one action, so at most one of these three branches runs
                    // per broadcast.
                    UpgradeSilentDriveController.onUserLoginEvent();
                }

                // 更新
                if ("com.alipay.mobile.framework.ACTIVITY_RESUME".equals(intent.getAction())) {
                    String activityName = intent.getStringExtra("com.alipay.mobile.framework.ACTIVITY_DATA"); 
                    LoggerFactory.getTraceLogger().debug(TAG,
                            "收到onresume广播:activityName" + activityName);
                    // A resume only forces the prompt on white-listed activities, using the same
                    // check as the destroy path.
                    boolean isInAlertWhiteList = UpdateUtils.isInAlertWhiteList(activityName);
                    if (isInAlertWhiteList) {
                        updateServices.updateImmediately();
                    }
                }
            }
        }, "UpgradeBroadcastReceiver");
    }

    /**
     * 获取升级服务
     *
     * @return the updateServices
     */
    final UpdateServices getUpdateServices() {
        // Fetched anew on every call from the framework's external services; each caller must
        // handle a null result.
        return (UpdateServices) LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .getExtServiceByInterface(UpdateServices.class.getName());
    }

    /**
     * 获取线程池服务
     * 
     * @return TaskScheduleService
     */
    private TaskScheduleService getTaskScheduleService() {
        // The task scheduler is looked up the same way, but its result is used without a null
        // check.
        return (TaskScheduleService) LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .findServiceByInterface(TaskScheduleService.class.getName());
    }

    /**
     * 用户行为日志
     * 
     * @param resultStatus
     */
    final void reportBehaviorLog(int resultStatus, UpdateInfo updateInfo) {
        /**
         * 所有需要升级用户：202和204
         */
        if (204 == resultStatus || 202 == resultStatus) {
            // Statuses 202 and 204 write a need_upgrade event carrying upgrade_type and the new
            // version; 204 also writes ever_upgrade below, so a 204 produces two records while 201
            // and 203 produce none.
            Map<String, String> exparams = new HashMap<String, String>();
            exparams.put("upgrade_type", "normal_upgrade");
            exparams.put("newversion", updateInfo.upgradeVersion);
            LoggerUtils.writeUpdateBehaviorLog(UserBehaviorIdEnum.EVENT, "need_upgrade", "ALL-NEED-UPGRADE-160323", "", exparams); // eventID全站点需要升级用户
        }

        /**
         * 升级以后用户：204
         */
        if (204 == resultStatus) {
            // This event passes the version as a single key and value pair, not as a map like the
            // event above.
            LoggerUtils.writeUpdateBehaviorLog(UserBehaviorIdEnum.EVENT, "ever_upgrade", "EVER-UPGRADE-160323", "", "newversion", updateInfo.upgradeVersion); // eventID带"newversion"的升级用户
        
        }
    }

}
