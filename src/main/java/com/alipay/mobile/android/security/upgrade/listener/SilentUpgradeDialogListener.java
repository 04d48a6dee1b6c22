/*
 * Click handler for the dialog shown once a silent package is ready. The positive button hands the
 * downloaded file for upgradeVersion to the system installer, and any click then resets the update
 * dialog.
 */
package com.alipay.mobile.android.security.upgrade.listener;

import android.content.DialogInterface;

import com.alipay.mobile.android.security.upgrade.service.UpdatePackageManager;
import com.alipay.mobile.android.security.upgrade.service.UpdateServices;
import com.alipay.mobile.android.security.upgrade.util.UpdateUtils;
import com.alipay.mobileappcommon.biz.rpc.client.upgrade.model.ClientUpgradeRes;

/**
 * 静默包已下载弹框的按钮: "install" installs the downloaded package, the other button puts it off.
 */
public class SilentUpgradeDialogListener implements DialogInterface.OnClickListener {
    private final ClientUpgradeRes clientUpgradeRes;
    private final UpdateServices updateServices;

    public SilentUpgradeDialogListener(ClientUpgradeRes clientUpgradeRes, UpdateServices updateServices) {
        this.clientUpgradeRes = clientUpgradeRes;
        this.updateServices = updateServices;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // installApk only logs and returns if no file exists at that path.
            UpdateUtils.installApk(UpdatePackageManager.getInstance().getUpgradeApkFilePath(clientUpgradeRes.upgradeVersion));
        }
        // Runs for every button, the positive one included, so the dialog state is reset whatever
        // was chosen.
        updateServices.reInitUpdateDialog();
    }
}
