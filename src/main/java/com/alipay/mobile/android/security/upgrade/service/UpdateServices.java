/*
 * Declares the upgrade service contract as an abstract framework external service: checking for
 * updates, caching the pending upgrade for retry or silent install, starting the package download
 * and showing the dialogs. The dialog listeners drive it in a fixed order: update with the
 * download url, MD5, force flag and a version bundle, then updateCacheJustForRetry, then
 * reInitUpdateDialog.
 */
package com.alipay.mobile.android.security.upgrade.service;

import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnKeyListener;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.alipay.mobile.android.security.upgrade.download.normal.UpgradeDownloadCallback;
import com.alipay.mobile.android.security.upgrade.info.UpdateInfo;
import com.alipay.mobile.android.security.upgrade.info.UpgradeSyncInfo;
import com.alipay.mobile.framework.service.ext.ExternalService;
import com.alipay.mobileappcommon.biz.rpc.client.upgrade.model.ClientUpgradeRes;

/**
 * 升级服务: keeps the pending upgrade data, shows the upgrade dialogs and runs the download.
 */
public abstract class UpdateServices extends ExternalService {

    public abstract void checkUpdate(String userId);

    /**
     * Takes an Object; the download dialog listener passes a ClientUpgradeRes.
     */
    public abstract void updateCacheJustForRetry(Object info);

    public abstract void updateImmediately();

    /**
     * Same as the next overload plus an UpgradeDownloadCallback.
     */
    public abstract void update(String downLoadUrl, String downLoadFileMD5, boolean forceExitApp, Bundle bundle,
                                UpgradeDownloadCallback callback);

    public abstract void update(String downLoadUrl, String downLoadFileMD5, boolean forceExitApp, Bundle bundle);

    /**
     * The UpdateInfo and UpgradeSyncInfo overloads take the two other shapes of upgrade data,
     * which UpdateUtils.convert maps to ClientUpgradeRes.
     */
    public abstract void update(UpdateInfo updateInfo);

    public abstract void update(UpgradeSyncInfo upgradeSyncInfo);

    public abstract void updateRpcRes(ClientUpgradeRes clientUpgradeRes);

    public abstract void updateUpgradeInfoCacheForSilent(ClientUpgradeRes clientUpgradeRes);

    public abstract boolean isUpdating();

    /**
     * Both dialog listeners call this after every button click.
     */
    public abstract void reInitUpdateDialog();

    /**
     * Three alert overloads: one button; two buttons with their own listeners; and two buttons
     * plus a Bundle.
     */
    public abstract void alert(Context context, Drawable icon, String title, String msg, String okText,
                               OnClickListener listener, OnKeyListener onKeyListener, boolean isCancelable);

    public abstract void alert(Context context, Drawable icon, String title, String msg, String okText,
                               OnClickListener okListener, String cancelText, OnClickListener cancelListener,
                               OnKeyListener onKeyListener, boolean isCancelable);

    public abstract void alert(Context context, Drawable icon, String title, String msg, String okText,
                               OnClickListener okListener, String cancelText, OnClickListener cancelListener,
                               OnKeyListener onKeyListener, boolean isCancelable, Bundle bundle);
}
