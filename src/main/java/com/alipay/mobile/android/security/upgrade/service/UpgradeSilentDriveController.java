/*
 * Starts a delayed silent download of an upgrade package after the user logs in, gated by remote
 * configuration and by the upgrade response. onUserLoginEvent checks the SilentCanDownload switch,
 * then schedules a task 120 seconds later. That task fetches the stored silent upgrade response
 * from UpgradeSilentManager and checks it with isConformPreSilentDownloadStrategy. If the check
 * passes, it starts the download with the response's URL, version and MD5. Both configuration
 * reads load the config service class through a bundle class loader and call its getConfig method
 * by reflection; when that fails, the switch reads as on and the channel as not black-listed.
 */
package com.alipay.mobile.android.security.upgrade.service;

import android.text.TextUtils;

import com.alipay.mobile.android.security.upgrade.util.SharePreferenceUtil;
import com.alipay.mobile.common.info.AppInfo;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.service.common.TaskScheduleService;
import com.alipay.mobile.framework.service.ext.ExternalService;
import com.alipay.mobileappcommon.biz.rpc.client.upgrade.model.ClientUpgradeRes;

import java.lang.reflect.Method;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 
 * 描述：静默升级调起控制类
 */
public class UpgradeSilentDriveController {
    protected static final String TAG = "UpgradeSilentDriveController";

    /**
     * Passed to String.split, which treats it as a regular expression; a comma has no special
     * meaning there.
     */
    private static final String sSplitter = ",";
    /**
     * 120000 ms is 120 seconds, counted from when doSilentDownload schedules the task, not from
     * the login itself.
     */
    private static final long DELAY_MILLS = 120000;//静默下载开始的时间，用户登录后120秒开始
    //黑渠道ID
    private static final String SILENT_BLACK_CHANNEL = "SilentBlackChannel";

    /**
     * Configuration key for the silent download switch; only the value NO turns it off.
     */
    private static final String SILENT_CAN_DOWNLOAD = "SilentCanDownload";

    //静默下载开关状态
    private static final int SILENT_TYPE_CAN_NOT_DOWNLOAD = 0;
    /**
     * Compared with the response's silentType; only 1 allows a silent download.
     */
    private static final int SILENT_TYPE_CAN_DOWNLOAD = 1;
    //是否wifi
    private static final int WIFI_CAN_SILENT_DOWNLOAD = 1;
    /**
     * Compared with the response's isWifi; only 1 allows a silent download.
     */
    private static final int WIFI_CAN_NOT_SILENT_DOWNLOAD = 0;

    // 登录事件触发静默升级
    public static void onUserLoginEvent() {

        doSilentDownload();//静默下载

    }

    /**
     * 静默升级下载,当有静默升级包且符合升级条件时开始下载安装包。
     * 升级条件：1，不是黑名单；2，允许静默升级；3，是wifi网络；
     */
    private static void doSilentDownload() {
        // The switch is read at login time only; turning it off during the 120-second delay does
        // not cancel a task already scheduled.
        if(!isCanSilentDownload()){
            LoggerFactory.getTraceLogger().debug(TAG, "静默开关为关闭状态，不执行静默下载的逻辑");
            return;
        }else {
            LoggerFactory.getTraceLogger().debug(TAG, "静默开关为打开状态，可以执行静默下载的逻辑");
        }
        TaskScheduleService taskScheduleService = (TaskScheduleService) LauncherApplicationAgent.getInstance()
                .getMicroApplicationContext()
                .findServiceByInterface(TaskScheduleService.class.getName());
        ScheduledExecutorService mScheduledExecutor = taskScheduleService.acquireScheduledExecutor();
        mScheduledExecutor.schedule(new Runnable() {

            public final void run() {
                //非黑渠道、满足升级策略、是wifi网络
                ClientUpgradeRes upgradeRes = UpgradeSilentManager.getUpgradeInfoForSilent();
                if (upgradeRes == null) {
                    LoggerFactory.getTraceLogger().debug(TAG, "upgradeRes is null");
                    return;
                }
                //判断是否符合静默下载升级条件：
                if (isConformPreSilentDownloadStrategy(upgradeRes)) {
                    UpgradeSilentManager.startSilentDownload(upgradeRes.downloadURL, upgradeRes.upgradeVersion, upgradeRes.fullMd5);
                }

            }
        }, DELAY_MILLS, TimeUnit.MILLISECONDS);
    }

    /**
     * 符合激活策略条件：非黑名单、是wifi网络、有更新、允许静默下载、满足静默升级策略。<br>
     * 
     * @return ;
     */
    static boolean isConformPreSilentDownloadStrategy(ClientUpgradeRes res) {

        boolean isConform = false;
        //当前版本
        String currentProductVersion = AppInfo.getInstance().getmProductVersion();
        //升级最新版本
        String upgradeVersion = res.upgradeVersion;
        //静默升级版本小于等于当前版本，不下载，清空当前版本信息
        if (SharePreferenceUtil.compareVersionIgnoreLength(currentProductVersion, upgradeVersion) >= 0) {
            UpgradeSilentManager.removeUpgradeInfoForSilent();
            LoggerFactory.getTraceLogger().debug(TAG, "静默升级版本小于等于当前版本，不静默下载");
            return false;
        }

        // Read on each check, so a change to the black channel list applies from the next
        // scheduled task.
        boolean isBlackChannel = isInBlackChannel();
        int isWifi = WIFI_CAN_NOT_SILENT_DOWNLOAD;
        int silentType = SILENT_TYPE_CAN_NOT_DOWNLOAD;
        if (res != null) {
            isWifi = res.isWifi;
            silentType = res.silentType;
        }
        LoggerFactory.getTraceLogger().debug(TAG, "静默升级条件判断：isBlackChannel=" + isBlackChannel + " silentType=" + silentType + " isWifi=" + isWifi);
        // All three must hold: for example silentType 1, isWifi 1 and a non-black channel give
        // true, while isWifi 0 alone gives false.
        if (!isBlackChannel && SILENT_TYPE_CAN_DOWNLOAD == silentType && WIFI_CAN_SILENT_DOWNLOAD == isWifi) {
            //是wifi，静默渠道，静默升级开关为开的时候静默下载
            //满足条件
            isConform = true;
        }
        return isConform;
    }

    /**
     * 用来判断是否是 黑渠道<br>
     * return 是否有黑渠道
     */
    public static boolean isInBlackChannel() {
        // Defaults to not black-listed; a failure anywhere in the reflective lookup leaves it
        // false.
        boolean ishave = false;
        String cls_name = null;
        String tempBlackCannelIds = null;
        //读取到的黑渠道，separator变量为,
        String BlackCannelIds = null;
        String separator = null;
        try {
            cls_name = "com.alipay.mobile.base.config.ConfigService";
            // The class is loaded through the commonbizservice bundle's class loader, and
            // getConfig is invoked on the external service instance registered under the same
            // class name.
            ClassLoader classloader = LauncherApplicationAgent.getInstance().getBundleContext()
                    .findClassLoaderByBundleName("android-phone-mobilesdk-commonbizservice");
            ExternalService externalService = LauncherApplicationAgent.getInstance().getMicroApplicationContext().getExtServiceByInterface(cls_name);
            Class<?> runClass2 = classloader.loadClass(cls_name);
            Method runMethod2 = runClass2.getDeclaredMethod("getConfig", new Class[] { String.class });
            tempBlackCannelIds = (String) runMethod2.invoke(externalService, new Object[] { SILENT_BLACK_CHANNEL });
            BlackCannelIds = tempBlackCannelIds;
            separator = sSplitter;
            // A null configuration value means no black list, so every channel may download.
            if (BlackCannelIds != null) {
                String channelIdstr = AppInfo.getInstance().getmChannels();
                ishave = isHaveCurrentChannelId(channelIdstr, BlackCannelIds, separator);
                LoggerFactory.getTraceLogger().info(TAG, "channel_id black channel is " + ishave);
            }
        } catch (Exception e) {
            LoggerFactory.getTraceLogger().error(TAG, "channel_id black channel is " + ishave + " channelIds:" + BlackCannelIds, e);
        }
        return ishave;
    }

    /**
     * 静默升级开关，未配置为“NO”时默认为“打开”
     * @return 
     */
    public static boolean isCanSilentDownload() {
        String isCanSilentDownload = null;
        String tempIsCanSilentDownload = null;
        try {
            String cls_name = "com.alipay.mobile.base.config.ConfigService";
            ClassLoader classloader = LauncherApplicationAgent.getInstance().getBundleContext()
                    .findClassLoaderByBundleName("android-phone-mobilesdk-commonbizservice");
            ExternalService externalService = LauncherApplicationAgent.getInstance().getMicroApplicationContext().getExtServiceByInterface(cls_name);
            Class<?> runClass2 = classloader.loadClass(cls_name);
            Method runMethod2 = runClass2.getDeclaredMethod("getConfig", new Class[] { String.class });
            tempIsCanSilentDownload = (String) runMethod2.invoke(externalService, new Object[] { SILENT_CAN_DOWNLOAD });
            isCanSilentDownload = tempIsCanSilentDownload;
        } catch (Exception e) {
            LoggerFactory.getTraceLogger().error(TAG, "isCanSilentDownload():" + isCanSilentDownload, e);
        }
        // Only the exact string NO disables downloading; a lowercase no, a null value or a failed
        // lookup all return true.
        if ("NO".equals(isCanSilentDownload)){
            return false;
        }
        return true;
    }

    /**
     * 在外部配置的渠道中是否能找到当前渠道，即是否当前版本是否属于外部配置的不可更新版本
     * @param channelIdstr 当前渠道
     * @param configstr 外部配置
     * @param separator 分隔符号
     * @return 真：是 假：不是
     */
    private static boolean isHaveCurrentChannelId(String channelIdstr, String configstr, String separator) {
        boolean isHave = false;
        try {
            if (!TextUtils.isEmpty(configstr)) {
                // For the config abc,DEF and channel def, the split gives abc and DEF, and the
                // second matches. Entries are not trimmed, so a config of abc, def would not match
                // def.
                String[] channelIds = configstr.split(separator);
                if (channelIds != null && channelIds.length > 0) {
                    int len = channelIds.length;
                    for (int i = 0; i < len; i++) {
                        // 忽略大小写比较
                        if (channelIds[i].equalsIgnoreCase(channelIdstr)) {
                            isHave = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            LoggerFactory.getTraceLogger().error(TAG, e.getMessage());
        }
        LoggerFactory.getTraceLogger().info(TAG, "isHaveCurrentChannelId is " + isHave);
        return isHave;
    }

}
