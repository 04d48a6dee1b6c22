/*
 * Keeps the upgrade's local records in the private aliupgrade SharedPreferences file: the target
 * and clicked versions, the download and MD5 failure counters, and, through UpdateUtils, the
 * dialog timing keys. Every write uses apply, so it reaches disk in the background. The class also
 * holds the numeric version comparison.
 */
package com.alipay.mobile.android.security.upgrade.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alipay.mobile.framework.LauncherApplicationAgent;

/**
 * 升级相关的本地记录
 */
public class SharePreferenceUtil {
    private static final String SP_NAME = "aliupgrade";

    /**
     * Package-private so UpdateUtils can read and write its own keys in the same file.
     */
    static SharedPreferences sp() {
        return LauncherApplicationAgent.getInstance().getApplicationContext()
                .getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static void setUpgradeVersion(String upgradeVersion) {
        sp().edit().putString("upgrade_version", upgradeVersion).apply();
    }

    public static String getUpgradeVersion() {
        return sp().getString("upgrade_version", null);
    }

    public static void setClickInstallCurrentVersion(String currentVersion) {
        sp().edit().putString("click_install_current_version", currentVersion).apply();
    }

    /** The version the user chose to install and how (11 silent, 22 normal, 33 forced). */
    public static void setClickUpgradeTargetVersion(String targetVersion, int installType) {
        sp().edit().putString("click_upgrade_target_version", targetVersion)
                .putInt("click_upgrade_install_type", installType).apply();
    }

    public static void recordDownloadFailed() {
        // Reads the current count, 0 when absent, and stores it plus one.
        sp().edit().putInt("download_failed_count", getDownloadFailedCount() + 1).apply();
    }

    public static int getDownloadFailedCount() {
        return sp().getInt("download_failed_count", 0);
    }

    public static void reInitDownloadFailedCount() {
        // Removing the key makes the getter fall back to 0.
        sp().edit().remove("download_failed_count").apply();
    }

    public static void recordDownloadMd5Failed() {
        sp().edit().putInt("download_md5_failed_count", getDownloadMd5FailedCount() + 1).apply();
    }

    public static int getDownloadMd5FailedCount() {
        return sp().getInt("download_md5_failed_count", 0);
    }

    public static void reInitDownloadMd5Failed() {
        sp().edit().remove("download_md5_failed_count").apply();
    }

    /**
     * Compares dotted versions part by part as numbers; missing parts count as 0, so "8.0" equals
     * "8.0.0" and "1.0.9" is below "1.0.10". Negative, zero or positive as v1 is below, equal to or
     * above v2.
     */
    public static int compareVersionIgnoreLength(String v1, String v2) {
        // A null version acts as having no parts, so it equals "0" and any all-zero version.
        String[] a = v1 == null ? new String[0] : v1.split("\\.");
        String[] b = v2 == null ? new String[0] : v2.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            // Example: "1.0.9" vs "1.0.10" passes 1=1 and 0=0, then 9<10 returns -1; "8.0" vs
            // "8.0.0" pads the third part to 0 and returns 0.
            int x = i < a.length ? number(a[i]) : 0;
            int y = i < b.length ? number(b[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * Trims the part first; a part that is not a plain int, such as "beta" or a number too large,
     * counts as 0.
     */
    private static int number(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
