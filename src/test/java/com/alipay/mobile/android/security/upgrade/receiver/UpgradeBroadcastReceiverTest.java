/*
 * Checks the upgrade entry points: an UPDATE_CLIENT broadcast to this package carries the upgrade
 * level and version extras, and the dialog appears only on a resumed main screen. The first test
 * sends an optional upgrade, checks the dialog texts and cancel, then sends again and finds no
 * second dialog after 4 s. The second test puts another activity over the main screen. No dialog
 * shows until MainActivity pauses and resumes.
 */
package com.alipay.mobile.android.security.upgrade.receiver;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alipay.mobile.android.security.upgrade.R;
import com.alipay.mobile.android.security.upgrade.UpgradeTestSupport;
import com.alipay.mobile.upgrade.ui.UpdateCommonDialog;
import com.app.nanjing.metro.launcher.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static com.alipay.mobile.android.security.upgrade.UpgradeTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The bundle's broadcast entry points: upgrade data from the framework, and the main screen's resume. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeBroadcastReceiverTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * The memo carries a literal backslash-n; the dialog shows it as a real line break.
     */
    private void sendUpdateClient(String level) {
        app.sendBroadcast(new Intent("com.alipay.mobile.about.UPDATE_CLIENT").setPackage(app.getPackageName())
                .putExtra("upgrade_exist_new_version", level)
                .putExtra("upgrade_download_url", "http://127.0.0.1:1/upgrade/app-1.0.10.apk")
                .putExtra("upgrade_guide_memo", "1. faster\\n2. safer")
                .putExtra("upgrade_newest_version", "1.0.10")
                .putExtra("upgrade_package_full_md5", "0123456789abcdef0123456789abcdef")
                .putExtra("upgrade_version", "1.0.10"));
    }

    @Test
    public void optionalUpgradeShowsTheNormalDialogOnMainScreenOnlyOnce() throws Exception {
        // The main screen is created and resumed first, since the dialog shows there.
        Robolectric.buildActivity(MainActivity.class).setup();
        sendUpdateClient("1");
        // await runs the main looper until the receiver's work has put the dialog up.
        await(() -> UpgradeTestSupport.shownDialog() != null);
        Dialog dialog = UpgradeTestSupport.shownDialog();
        assertEquals(app.getString(R.string.about_update_find_new_version), text(dialog, R.id.update_title_tv));
        assertEquals("1. faster\n2. safer", text(dialog, R.id.update_msg_tv));
        assertEquals(app.getString(R.string.about_update_now), text(dialog, R.id.update_confirm_tv));
        // Cancel closes an optional upgrade dialog.
        dialog.findViewById(R.id.update_cancel_tv).performClick();
        assertFalse(dialog.isShowing());

        // A shown dialog holds the service for 3 s; a second one would come after that.
        sendUpdateClient("1");
        // The wait of 4 s is longer than the 3 s hold, so a second dialog would be showing by now.
        UpgradeTestSupport.settle(4000);
        assertNull(UpgradeTestSupport.shownDialog());
    }

    @Test
    public void upgradeWaitsForTheMainScreenToResume() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // A plain activity started after MainActivity leaves the main screen no longer in front.
        Robolectric.buildActivity(Activity.class).setup();
        sendUpdateClient("3");
        // One second with the main screen not resumed shows nothing.
        UpgradeTestSupport.settle(1000);
        assertNull(UpgradeTestSupport.shownDialog());

        // Pausing and resuming the main screen lets the held upgrade show its dialog.
        main.pause().resume();
        await(() -> UpgradeTestSupport.shownDialog() != null);
    }

    /**
     * Reads the text of the TextView with the given id in the dialog.
     */
    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
