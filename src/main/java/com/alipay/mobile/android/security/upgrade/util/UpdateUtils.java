/*
 * Helpers for the upgrade flow: build the upgrade RPC request and convert pushed or broadcast
 * upgrade data into a ClientUpgradeRes. Other helpers gate a dialog by its last pop time, network
 * type, user id and host screen. checkUpgradePackageState picks between waiting, installing and
 * downloading by first asking UpgradeSilentManager and then hashing the stored package. installApk
 * opens the system installer on that package, and the timing keys live in the SharePreferenceUtil
 * file.
 */
package com.alipay.mobile.android.security.upgrade.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.alipay.mobile.android.security.upgrade.info.UpdateInfo;
import com.alipay.mobile.android.security.upgrade.info.UpgradeSyncInfo;
import com.alipay.mobile.android.security.upgrade.service.UpdatePackageManager;
import com.alipay.mobile.android.security.upgrade.service.UpgradeSilentManager;
import com.alipay.mobile.common.info.AppInfo;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobileappcommon.biz.rpc.client.upgrade.model.ClientUpgradeReq;
import com.alipay.mobileappcommon.biz.rpc.client.upgrade.model.ClientUpgradeRes;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * 升级工具
 */
public class UpdateUtils {
    private static final String TAG = "UpdateUtils";

    /** Screens the upgrade dialogs may pop up on. */
    private static final List<String> ALERT_WHITE_LIST = Arrays.asList("com.app.nanjing.metro.launcher.MainActivity");

    public static ClientUpgradeReq buildClientUpgradeReq() {
        ClientUpgradeReq req = new ClientUpgradeReq();
        // Only the product version is filled in.
        req.productVersion = AppInfo.getInstance().getmProductVersion();
        return req;
    }

    public static ClientUpgradeRes convert(UpdateInfo info) {
        ClientUpgradeRes res = new ClientUpgradeRes();
        res.resultStatus = info.resultStatus;
        res.downloadURL = info.downloadURL;
        res.guideMemo = info.guideMemo;
        res.newestVersion = info.newestVersion;
        res.fullMd5 = info.fullMd5;
        res.upgradeVersion = info.upgradeVersion;
        return res;
    }

    /**
     * Copies the same six fields as the overload above plus netType, userId, isWifi and
     * silentType; utdid, currentVersion and syncUpgradeSleepTime are left out.
     */
    public static ClientUpgradeRes convert(UpgradeSyncInfo info) {
        ClientUpgradeRes res = new ClientUpgradeRes();
        res.resultStatus = info.resultStatus;
        res.downloadURL = info.downloadURL;
        res.guideMemo = info.guideMemo;
        res.newestVersion = info.newestVersion;
        res.fullMd5 = info.fullMd5;
        res.upgradeVersion = info.upgradeVersion;
        res.netType = info.netType;
        res.userId = info.userId;
        res.isWifi = info.isWifi;
        res.silentType = info.silentType;
        return res;
    }

    /** Whether the last upgrade dialog popped up less than the sync silent period (ms) ago. */
    public static boolean isInUpgradeInterval() {
        long popTime = SharePreferenceUtil.sp().getLong("pop_upgrade_dialog_time", 0);
        long interval = SharePreferenceUtil.sp().getInt("upgrade_time_interval", 0);
        // Both keys default to 0, so before any dialog or interval is stored this is false.
        // Example: popped at 1,000,000, interval 600,000 and now 1,300,000 gives 300,000 <
        // 600,000, which is true.
        return System.currentTimeMillis() - popTime < interval;
    }

    public static void setUpgradeTimeInterval(int interval) {
        // Stored as an int of milliseconds, so it holds up to about 24.8 days.
        SharePreferenceUtil.sp().edit().putInt("upgrade_time_interval", interval).apply();
    }

    public static void setPopUpgradeDialogTime(long time) {
        SharePreferenceUtil.sp().edit().putLong("pop_upgrade_dialog_time", time).apply();
    }

    /** netType: the network types (as Android names them, e.g. "WIFI,MOBILE") the upgrade may use; empty means any. */
    public static boolean checkNetWorkCondition(String netType) {
        if (TextUtils.isEmpty(netType)) {
            return true;
        }
        NetworkInfo info = ((ConnectivityManager) LauncherApplicationAgent.getInstance().getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // A configured list with no connected network fails.
        if (info == null || !info.isConnected()) {
            return false;
        }
        // Entries are trimmed and compared case-insensitively with the active network's type name,
        // e.g. "wifi, mobile" accepts WIFI.
        for (String type : netType.split(",")) {
            if (type.trim().equalsIgnoreCase(info.getTypeName())) {
                return true;
            }
        }
        return false;
    }

    /** A user id in the upgrade data must be the current user's (as the app reported it to the logger); empty means anyone. */
    public static boolean checkUserIdCondition(String userId) {
        return TextUtils.isEmpty(userId) || userId.equals(LoggerFactory.getLogContext().getUserId());
    }

    /**
     * 1: the package is being downloaded silently (no dialog yet); 2: the package is downloaded and
     * its MD5 matches (install dialog); 0: otherwise (download dialog).
     */
    public static int checkUpgradePackageState(ClientUpgradeRes res) {
        // Checked first, so while UpgradeSilentManager reports a download the file is not hashed.
        if (UpgradeSilentManager.isSilentDownloading(res.downloadURL, res.upgradeVersion)) {
            return 1;
        }
        String md5 = MD5Util.md5sum(UpdatePackageManager.getInstance().getUpgradeApkFilePath(res.upgradeVersion));
        // A missing file gives a null MD5 and a missing fullMd5 skips the compare, both ending in
        // 0; case is ignored.
        if (!TextUtils.isEmpty(res.fullMd5) && res.fullMd5.equalsIgnoreCase(md5)) {
            return 2;
        }
        return 0;
    }

    /** Hands the package to the system installer. */
    public static void installApk(String path) {
        Context context = LauncherApplicationAgent.getInstance().getApplicationContext();
        File file = path == null ? null : new File(path);
        if (file == null || !file.isFile()) {
            LoggerFactory.getTraceLogger().error(TAG, "installApk: no package at " + path);
            return;
        }
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file)
                : Uri.fromFile(file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is needed to start an activity from the application context, and the read grant
        // lets the installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    public static boolean isInAlertWhiteList(String activityClassName) {
        return activityClassName != null && ALERT_WHITE_LIST.contains(activityClassName);
    }

    public static boolean checkSyncDataIsValid(UpgradeSyncInfo info) {
        // The URL, target version and newest version must all be non-empty; no other field is
        // checked.
        return info != null && !TextUtils.isEmpty(info.downloadURL) && !TextUtils.isEmpty(info.upgradeVersion)
                && !TextUtils.isEmpty(info.newestVersion);
    }

    public static boolean checkRPCDataIsValid(ClientUpgradeRes res) {
        return res != null && !TextUtils.isEmpty(res.downloadURL) && !TextUtils.isEmpty(res.upgradeVersion)
                && !TextUtils.isEmpty(res.newestVersion);
    }
}
