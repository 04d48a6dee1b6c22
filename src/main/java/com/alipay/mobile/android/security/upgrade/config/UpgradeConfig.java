/*
 * Holds the upgrade bundle's settings in one eagerly created instance: the upgrade dialog's icon,
 * loaded from this bundle's own resources, and the sync biz name that upgrade messages come under.
 */
package com.alipay.mobile.android.security.upgrade.config;

import android.graphics.drawable.Drawable;

import com.alipay.mobile.android.security.upgrade.BuildConfig;
import com.alipay.mobile.android.security.upgrade.R;
import com.alipay.mobile.framework.LauncherApplicationAgent;

/**
 * 升级配置
 */
public class UpgradeConfig {
    private static final UpgradeConfig INSTANCE = new UpgradeConfig();

    public static UpgradeConfig getInstance() {
        return INSTANCE;
    }

    public Drawable getUpgradeDialogIcon() {
        // The icon is looked up in the resources of the bundle named by BUNDLE_NAME, not the host
        // application's.
        return LauncherApplicationAgent.getInstance().getBundleContext().getResourcesByBundle(BuildConfig.BUNDLE_NAME)
                .getDrawable(R.drawable.update_dialog_icon, null);
    }

    /** The sync biz the upgrade messages come under. */
    public String getUpgradeSyncBizName() {
        return "MS-DUPGRADE";
    }
}
