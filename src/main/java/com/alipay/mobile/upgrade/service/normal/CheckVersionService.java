/*
 * Declares the version-check calls: a check run for an activity with an upgrade icon, an int
 * answer on whether a new version exists, and the ClientUpgradeRes result.
 */
package com.alipay.mobile.upgrade.service.normal;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import com.alipay.mobileappcommon.biz.rpc.client.upgrade.model.ClientUpgradeRes;

/**
 * 检查版本更新
 */
public interface CheckVersionService {

    void checkNewVersion(Activity activity, Drawable upgradeIcon);

    int checkHasNewVersion();

    ClientUpgradeRes getClientUpgradeRes();
}
