/*
 * Drives the upgrade bundle's download flow under Robolectric. A local gateway serves the package
 * and the upgrade answer, and the dialog listener's "update now" click makes the manager ask for
 * the download service. The test then runs that service by hand from the intent the manager sent.
 * setUp and tearDown reset file-provider roots and start or stop the gateway, and setUp pins the
 * newest version and turns MD5 checking on through system properties. Each test waits with await
 * for the effects it checks: the progress notification, the installer intent, the retry dialog or
 * the removed file.
 */
package com.alipay.mobile.android.security.upgrade.service.impl;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.alipay.mobile.android.security.upgrade.R;
import com.alipay.mobile.android.security.upgrade.UpgradeTestSupport;
import com.alipay.mobile.android.security.upgrade.download.normal.UpgradeDownloadRequest;
import com.alipay.mobile.android.security.upgrade.download.normal.UpgradeExternalDownloadIntentService;
import com.alipay.mobile.android.security.upgrade.listener.UpgradeDialogListener;
import com.alipay.mobile.android.security.upgrade.service.UpdatePackageManager;
import com.alipay.mobile.android.security.upgrade.service.UpdateServices;
import com.alipay.mobile.android.security.upgrade.util.MD5Util;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobileappcommon.biz.rpc.client.upgrade.model.ClientUpgradeRes;
import com.mpaas.mpaasadapter.api.upgrade.MPUpgrade;

import gateway.GatewayServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;

import static com.alipay.mobile.android.security.upgrade.UpgradeTestSupport.await;
import static com.alipay.mobile.android.security.upgrade.UpgradeTestSupport.servePackage;
import static com.alipay.mobile.android.security.upgrade.UpgradeTestSupport.startGateway;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The bundle's download: "update now" → download service → notification → MD5 check → installer; failures → retry. */
@RunWith(RobolectricTestRunner.class)
public class UpdateServicesImplDownloadTest {
    /**
     * A fresh local gateway for each test, stopped in tearDown.
     */
    private GatewayServer gateway;
    private Application app;

    @Before
    public void setUp() throws Exception {
        gateway = startGateway();
        app = RuntimeEnvironment.getApplication();
        // Cleared in both setUp and tearDown, so no test starts with provider roots left behind by
        // another.
        UpgradeTestSupport.forgetFileProviderRoots();
        Robolectric.buildActivity(Activity.class).setup();
        // The gateway answers with 1.0.10 as the newest version, which is the version used in the
        // expected apk name and in the path lookups below.
        System.setProperty("upgrade.newestVersion", "1.0.10");
        // Turns on the MD5 check that the wrong-package test depends on.
        System.setProperty("config.UPDATE_CHECK_MD5", "YES");
    }

    @After
    public void tearDown() {
        UpgradeTestSupport.forgetFileProviderRoots();
        gateway.stop();
    }

    /** Taps "update now" (the dialog's listener) and runs the download service the manager starts, as Android would. */
    private void updateNow(ClientUpgradeRes res) throws InterruptedException {
        // Looked up through the framework's micro-application context by interface name, so the
        // listener works on the registered service instance.
        UpdateServices services = LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .getExtServiceByInterface(UpdateServices.class.getName());
        // A null dialog with BUTTON_POSITIVE stands for the user tapping "update now".
        new UpgradeDialogListener(res, services).onClick(null, DialogInterface.BUTTON_POSITIVE);
        // Robolectric records started services but does not run them, so the intent the manager
        // sent is taken from nextDownloadStart and run here with start id 1.
        Robolectric.buildService(UpgradeExternalDownloadIntentService.class, UpgradeTestSupport.nextDownloadStart())
                .create().startCommand(0, 1);
    }

    @Test
    public void downloadShowsProgressChecksMd5AndOpensTheInstaller() throws Exception {
        byte[] apk = new byte[300_000];
        apk[7] = 7;
        servePackage(apk);
        // The response comes from the gateway before the download starts, and its fullMd5 is
        // compared with the downloaded file further down.
        ClientUpgradeRes res = new MPUpgrade().fastGetClientUpgradeRes();
        updateNow(res);

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is expected, and its custom content view must use the
        // download_progress layout.
        await(() -> shadowOf(notifications).getAllNotifications().size() == 1);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(com.app.nanjing.metro.R.layout.download_progress, notification.contentView.getLayoutId());

        // A one-slot array lets the lambda hand back the intent it finds, since lambdas can
        // capture only effectively final locals.
        Intent[] install = new Intent[1];
        await(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The installer gets a content URI from the file provider rather than a file path, with
        // the version 1.0.10 in the file name.
        assertEquals("content://com.app.nanjing.metro.provider/upgrade/AlipayUpgradePkg_AccountAuth_1.0.10.apk",
                install[0].getData().toString());
        String path = UpdatePackageManager.getInstance().getUpgradeApkFilePath("1.0.10");
        assertEquals(res.fullMd5, MD5Util.md5sum(path));
        // Once the download is done, the progress notification is removed.
        await(() -> shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void packageWithWrongMd5IsDeletedAndARetryOffered() throws Exception {
        // The response is fetched while {1} is served, so fullMd5 is that package's hash. Serving
        // {2} afterwards makes the downloaded bytes fail the MD5 check.
        servePackage(new byte[]{1});
        ClientUpgradeRes res = new MPUpgrade().fastGetClientUpgradeRes();
        servePackage(new byte[]{2});
        updateNow(res);

        // The retry dialog's content text must be upgrade_download_failed.
        await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog retry = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.upgrade_download_failed),
                ((TextView) retry.findViewById(R.id.retry_dialog_content_tv)).getText().toString());
        // The mismatched file is deleted and no installer is started.
        await(() -> !new File(UpdatePackageManager.getInstance().getUpgradeApkFilePath("1.0.10")).exists());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void failedForcedDownloadOffersOnlyARetryThatDownloadsAgain() throws Exception {
        // Setting the minimum version to the newest one turns the answer into the forced status
        // 203, which is checked on the next line.
        System.setProperty("upgrade.minVersion", "1.0.10");
        ClientUpgradeRes res = new MPUpgrade().fastGetClientUpgradeRes();
        assertEquals(203, res.resultStatus.intValue());
        updateNow(res); // nothing served: 404

        await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog retry = ShadowDialog.getLatestDialog();
        // A forced upgrade hides the cancel button layout, so retry is the only choice.
        assertFalse(retry.findViewById(R.id.retry_dialog_cancel_btn_layout).isShown());
        // Confirming the retry starts another download, and its "request" extra carries the same
        // download URL as the response.
        retry.findViewById(R.id.retry_dialog_confirm_btn_tv).performClick();
        ArrayList<UpgradeDownloadRequest> requests = UpgradeTestSupport.nextDownloadStart()
                .getParcelableArrayListExtra("request");
        assertEquals(res.downloadURL, requests.get(0).getDownloadUrl());
    }
}
