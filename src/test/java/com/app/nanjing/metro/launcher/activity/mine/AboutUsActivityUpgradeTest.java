/*
 * Exercises the About screen's update check against an in-process gateway. The newest and minimum
 * versions the gateway reports are set through system properties between taps. Each tap is awaited
 * until it produces either a toast or a new titled dialog, so the three outcomes can be told
 * apart: already latest, optional upgrade with a close button, and forced upgrade without one.
 */
package com.app.nanjing.metro.launcher.activity.mine;

import android.Manifest;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.alipay.mobile.android.security.upgrade.UpgradeTestSupport;
import com.app.nanjing.metro.launcher.R;

import gateway.GatewayServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.alipay.mobile.android.security.upgrade.UpgradeTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** "Check for updates" on the About screen, answered by the gateway from its version settings. */
@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityUpgradeTest {
    private GatewayServer gateway;
    private AboutUsActivity about;

    @Before
    public void setUp() throws Exception {
        gateway = UpgradeTestSupport.startGateway();
        // The storage permissions are granted before the screen starts, so the check runs without
        // a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        gateway.stop();
    }

    /**
     * Records the latest dialog and the toast count before the click, then waits until a new toast
     * appears or a different dialog has its title view. Because && binds tighter than ||, the
     * title check applies only to the dialog branch. The method returns the new dialog, or null
     * when the answer was a toast.
     */
    private Dialog tapCheck() throws InterruptedException {
        Dialog before = ShadowDialog.getLatestDialog();
        int toasts = ShadowToast.shownToastCount();
        about.findViewById(R.id.ly_update).performClick();
        await(() -> ShadowToast.shownToastCount() > toasts
                || ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(R.id.tv_title) != null);
        return ShadowDialog.getLatestDialog() == before ? null : ShadowDialog.getLatestDialog();
    }

    @Test
    public void checkSaysLatestOrOffersTheOptionalOrForcedUpgrade() throws Exception {
        // The app is 1.0.01 (manifest versionName).
        tapCheck();
        assertEquals(about.getString(R.string.latest_version), ShadowToast.getTextOfLatestToast());

        // Newest 1.0.10 is above the app's 1.0.01, so an optional upgrade is offered with its
        // notes, and it can be closed.
        System.setProperty("upgrade.newestVersion", "1.0.10");
        Dialog optional = tapCheck();
        assertEquals("v1.0.10  " + about.getString(R.string.update_available),
                ((TextView) optional.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("1. 修复已知问题\n2. 优化体验", ((TextView) optional.findViewById(R.id.tv_content)).getText().toString());
        assertEquals(View.VISIBLE, optional.findViewById(R.id.iv_close).getVisibility());
        optional.findViewById(R.id.iv_close).performClick();

        // Minimum 1.0.02 is also above 1.0.01, so the upgrade becomes forced and the close icon is
        // hidden.
        System.setProperty("upgrade.minVersion", "1.0.02");
        assertEquals(View.GONE, tapCheck().findViewById(R.id.iv_close).getVisibility());
    }
}
