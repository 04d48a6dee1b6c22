/*
 * Checks the forced and the "already downloaded" upgrade dialogs. setUp clears FileProvider's root
 * cache and resumes MainActivity; tearDown clears the cache again. Each test sends UPDATE_CLIENT
 * with a level and an MD5. Level 2 shows a dialog without cancel that ignores Back; confirming
 * starts the download service with a request for URL. With a package file already at the version's
 * path and its real MD5 passed, the dialog offers install. Confirming starts a VIEW intent with a
 * content URI for that file.
 */
package com.alipay.mobile.android.security.upgrade.service.impl;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alipay.mobile.android.security.upgrade.R;
import com.alipay.mobile.android.security.upgrade.UpgradeTestSupport;
import com.alipay.mobile.android.security.upgrade.download.normal.UpgradeDownloadRequest;
import com.alipay.mobile.android.security.upgrade.service.UpdatePackageManager;
import com.alipay.mobile.android.security.upgrade.util.MD5Util;
import com.app.nanjing.metro.launcher.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import static com.alipay.mobile.android.security.upgrade.UpgradeTestSupport.await;
import static com.alipay.mobile.android.security.upgrade.UpgradeTestSupport.shownDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The bundle's forced and "already downloaded" upgrade dialogs on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class UpdateServicesImplDialogTest {
    /**
     * The download request must carry this exact URL.
     */
    private static final String URL = "http://127.0.0.1:1/upgrade/app-1.0.10.apk";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // With the cache cleared, FileProvider builds its roots from this test's files directory.
        UpgradeTestSupport.forgetFileProviderRoots();
        // The dialogs show only on the resumed main screen.
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void tearDown() {
        UpgradeTestSupport.forgetFileProviderRoots();
    }

    private void sendUpdateClient(String level, String md5) {
        app.sendBroadcast(new Intent("com.alipay.mobile.about.UPDATE_CLIENT").setPackage(app.getPackageName())
                .putExtra("upgrade_exist_new_version", level)
                .putExtra("upgrade_download_url", URL)
                .putExtra("upgrade_guide_memo", "new")
                .putExtra("upgrade_newest_version", "1.0.10")
                .putExtra("upgrade_package_full_md5", md5)
                .putExtra("upgrade_version", "1.0.10"));
    }

    @Test
    public void forcedUpgradeOffersOnlyUpdateNowAndStartsTheDownload() throws Exception {
        sendUpdateClient("2", "0123456789abcdef0123456789abcdef");
        await(() -> shownDialog() != null);
        Dialog dialog = shownDialog();
        // A forced upgrade hides cancel.
        assertEquals(View.GONE, dialog.findViewById(R.id.update_cancel_tv).getVisibility());
        // Back does not close a forced upgrade dialog.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.update_confirm_tv).performClick();
        assertFalse(dialog.isShowing());
        // nextDownloadStart skips other started services; the "request" extra holds the download
        // requests.
        ArrayList<UpgradeDownloadRequest> requests = UpgradeTestSupport.nextDownloadStart()
                .getParcelableArrayListExtra("request");
        assertEquals(URL, requests.get(0).getDownloadUrl());
    }

    @Test
    public void downloadedPackageIsOfferedForInstall() throws Exception {
        // Two bytes written at the version's path, with their MD5 sent below, make the package
        // count as already downloaded.
        File apk = new File(UpdatePackageManager.getInstance().getUpgradeApkFilePath("1.0.10"));
        Files.write(apk.toPath(), new byte[]{9, 9});
        sendUpdateClient("1", MD5Util.md5sum(apk.getPath()));
        await(() -> shownDialog() != null);
        Dialog dialog = shownDialog();
        assertEquals(app.getString(R.string.silent_update_find_new_version),
                ((TextView) dialog.findViewById(R.id.update_title_tv)).getText().toString());
        assertEquals(app.getString(R.string.silent_update_install),
                ((TextView) dialog.findViewById(R.id.update_confirm_tv)).getText().toString());

        dialog.findViewById(R.id.update_confirm_tv).performClick();
        // Other activities may have been started first, so this skips to the first ACTION_VIEW
        // intent.
        Intent install = shadowOf(app).getNextStartedActivity();
        while (install != null && !Intent.ACTION_VIEW.equals(install.getAction())) {
            install = shadowOf(app).getNextStartedActivity();
        }
        // The URI is the provider authority, the "upgrade" root and the package file name for
        // 1.0.10.
        assertEquals("content://com.app.nanjing.metro.provider/upgrade/AlipayUpgradePkg_AccountAuth_1.0.10.apk",
                install.getData().toString());
    }
}
