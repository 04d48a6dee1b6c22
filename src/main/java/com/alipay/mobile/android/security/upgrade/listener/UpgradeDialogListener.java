/*
 * Click handler for the download dialog: the positive button starts the package download through
 * UpdateServices, and any other button only resets the dialog.
 */
package com.alipay.mobile.android.security.upgrade.listener;

import android.content.DialogInterface;
import android.os.Bundle;

import com.alipay.mobile.android.security.upgrade.service.UpdateServices;
import com.alipay.mobileappcommon.biz.rpc.client.upgrade.model.ClientUpgradeRes;

/**
 * 普通/强制升级弹框的按钮: "update now" downloads the package (forced for 203/206), the other
 * button puts it off.
 */
public class UpgradeDialogListener implements DialogInterface.OnClickListener {
    private final ClientUpgradeRes clientUpgradeRes;
    private final UpdateServices updateServices;

    public UpgradeDialogListener(ClientUpgradeRes clientUpgradeRes, UpdateServices updateServices) {
        this.clientUpgradeRes = clientUpgradeRes;
        this.updateServices = updateServices;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            startDownload();
        } else {
            later();
        }
    }

    public void startDownload() {
        Bundle bundle = new Bundle();
        bundle.putString("update_version", clientUpgradeRes.upgradeVersion);
        // Statuses 203 and 206 mark a forced upgrade, passed on as forceExitApp.
        boolean force = clientUpgradeRes.resultStatus == 203 || clientUpgradeRes.resultStatus == 206;
        // The bundle carries the target version under update_version; after the download starts,
        // the response is cached for a retry, and the dialog reset comes last.
        updateServices.update(clientUpgradeRes.downloadURL, clientUpgradeRes.fullMd5, force, bundle);
        updateServices.updateCacheJustForRetry(clientUpgradeRes);
        updateServices.reInitUpdateDialog();
    }

    public void later() {
        updateServices.reInitUpdateDialog();
    }
}
