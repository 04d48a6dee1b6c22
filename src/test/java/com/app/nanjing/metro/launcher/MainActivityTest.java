/*
 * Checks MainActivity's behaviour through its tab bar, the back key, EventBus events and the
 * upgrade check, starting it with the shared startMain helper and reading the visible tab with
 * shownTab. Before each test, the static instances of UserInfoSP, SystemSP and DataService are
 * reset by reflection. The upgrade tests run a local GatewayServer whose handler waits on a
 * CountDownLatch, so a test decides whether the answer arrives while the screen is open or only
 * after it is destroyed. Both upgrade tests clear the rpc.gateway.url property and stop the server
 * in finally blocks.
 */
package com.app.nanjing.metro.launcher;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.app.nanjing.metro.launcher.activity.home.HomeFragment;
import com.app.nanjing.metro.launcher.activity.login.LoginActivity;
import com.app.nanjing.metro.launcher.activity.mine.MineFragment;
import com.app.nanjing.metro.launcher.activity.ticket.CityCode;
import com.app.nanjing.metro.launcher.activity.ticket.NJTicketFragment;
import com.app.nanjing.metro.launcher.activity.ticket.hangzhou.HZTicketFragment;
import com.app.nanjing.metro.launcher.event.EventManager;
import com.app.nanjing.metro.launcher.server.DataService;
import com.app.nanjing.metro.launcher.sp.SystemSP;
import com.app.nanjing.metro.launcher.sp.UserInfoSP;

import com.alibaba.fastjson.JSONObject;

import gateway.GatewayServer;

import java.util.concurrent.CountDownLatch;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static android.os.Looper.getMainLooper;
import static com.app.nanjing.metro.launcher.activity.Accounts.shownTab;
import static com.app.nanjing.metro.launcher.activity.Accounts.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen's jobs, driven through its tab bar, keys and events.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The stores keep the first test's context in statics; each test starts from its own. */
    @Before
    public void freshStores() {
        // Writes null into each class's static field named "instance"; these calls depend on that
        // field name.
        ReflectionHelpers.setStaticField(UserInfoSP.class, "instance", null);
        ReflectionHelpers.setStaticField(SystemSP.class, "instance", null);
        ReflectionHelpers.setStaticField(DataService.class, "instance", null);
    }

    @Test
    public void opensOnTheTicketTabOfTheCurrentCity() {
        // With no user data stored, the screen opens on the Nanjing ticket tab.
        assertTrue(shownTab(startMain()) instanceof NJTicketFragment);

        // The user info JSON and the Hangzhou city code are both stored before the second
        // startMain, which then shows the Hangzhou ticket tab.
        UserInfoSP.getInstance().setUserInfo("{\"user_mobile\":\"13800000000\",\"user_cert_status\":\"1\",\"openBusCard\":\"1\"}");
        UserInfoSP.getInstance().setCurrentCity(CityCode.CityCodeHz.getCityCode());
        assertTrue(shownTab(startMain()) instanceof HZTicketFragment);
    }

    @Test
    public void homeTabShowsTheH5Page() {
        MainActivity activity = startMain();
        activity.findViewById(R.id.ly_home).performClick();
        // Idling runs the posted tab switch before the fragment is read.
        shadowOf(getMainLooper()).idle();

        HomeFragment home = (HomeFragment) shownTab(activity);
        FrameLayout container = home.getView().findViewById(R.id.layout_webView);
        // The WebView is expected as the container's first child, with its last loaded address
        // checked.
        WebView page = (WebView) container.getChildAt(0);
        assertEquals("http://www.baidu.com", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void mineTabShows() {
        MainActivity activity = startMain();
        activity.findViewById(R.id.ly_mine).performClick();
        shadowOf(getMainLooper()).idle();

        MineFragment mine = (MineFragment) shownTab(activity);
        TextView name = mine.getView().findViewById(R.id.tv_nick_name);
        // Without a login, the nickname shows the not-logged-in string.
        assertEquals(activity.getString(R.string.mine_not_login_name), name.getText().toString());
    }

    @Test
    public void backTwiceExitsAfterTheToast() {
        MainActivity activity = startMain();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        // The same down event is sent twice, with no clock advance between the presses: the first
        // only shows the toast, the second finishes the activity.
        activity.dispatchKeyEvent(back);
        assertEquals(activity.getString(R.string.exit_press_again), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        activity.dispatchKeyEvent(back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void forcedLogoutShowsItsDialogAndReLoginOpensLogin() {
        // A token is stored first, so that clearing it on forced logout can be seen.
        UserInfoSP.getInstance().setUserToken("token");
        MainActivity activity = startMain();

        // No looper idling follows the post, so the dialog and the emptied token must already be
        // in place when post returns.
        EventBus.getDefault().post(new EventManager.userByLogOut());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.user_logOutByOther), shadowOf(dialog).getMessage().toString());
        assertEquals("", UserInfoSP.getInstance().getUserToken());

        // The positive button opens LoginActivity and dismisses the dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(dialog.isShowing());
    }

    private static String apkUrl(GatewayServer gateway) {
        // The same address is put into the upgrade answer and matched against the recorded
        // download request.
        return "http://127.0.0.1:" + gateway.getPort() + "/upgrade/app-9.0.0.apk";
    }

    /** A gateway that offers version 9.0.0 once the answer latch opens; the rpc setting points at it. */
    private static GatewayServer offerUpgrade(CountDownLatch answer) throws Exception {
        GatewayServer gateway = new GatewayServer().start(0);
        gateway.register("mobileappcommon.client.upgrade.versionUpdateCheck", (args, headers) -> {
            try {
                // The handler blocks until the latch opens, which is how a test holds back the
                // answer; an interrupted wait surfaces as an IllegalStateException.
                answer.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            JSONObject res = new JSONObject();
            res.put("resultStatus", 202);
            res.put("newestVersion", "9.0.0");
            res.put("upgradeVersion", "9.0.0");
            res.put("guideMemo", "fixes");
            res.put("downloadURL", apkUrl(gateway));
            return res;
        });
        System.setProperty("rpc.gateway.url", gateway.url());
        // The storage and phone-state permissions are granted before the screen is started.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        return gateway;
    }

    @Test
    public void upgradeOfferedAtStartShowsTheDialogAndDownloadsThroughTheReceiver() throws Exception {
        // A latch of zero lets the upgrade answer go out at once.
        GatewayServer gateway = offerUpgrade(new CountDownLatch(0));
        try {
            MainActivity activity = startMain();
            Dialog dialog = null;
            // Polls for up to five seconds, sleeping so the RPC answer can arrive and idling so
            // the posted dialog gets shown.
            for (int i = 0; i < 100 && dialog == null; i++) {
                Thread.sleep(50);
                shadowOf(getMainLooper()).idle();
                dialog = ShadowDialog.getLatestDialog();
            }
            assertNotNull(dialog);
            TextView title = dialog.findViewById(R.id.tv_title);
            // The title is "v", the version, two spaces, then the update-available string.
            assertEquals("v9.0.0  " + activity.getString(R.string.update_available), title.getText().toString());

            dialog.findViewById(R.id.iv_confirm).performClick();
            assertFalse(dialog.isShowing());
            DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
            // Confirming closes the dialog and queues exactly one download.
            assertEquals(1, shadowOf(downloads).getRequestCount());
            DownloadManager.Request request = null;
            // The request's id is not known, so ids 0 to 99 are tried until one is recorded.
            for (long id = 0; request == null && id < 100; id++) {
                request = shadowOf(downloads).getRequest(id);
            }
            assertEquals(apkUrl(gateway), shadowOf(request).getUri().toString());

            // The completion broadcast, handled after idling, starts a view intent with the APK
            // MIME type.
            activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            shadowOf(getMainLooper()).idle();
            Intent install = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
        } finally {
            System.clearProperty("rpc.gateway.url");
            gateway.stop();
        }
    }

    @Test
    public void upgradeAnsweredAfterTheScreenClosedShowsNoDialog() throws Exception {
        // A latch of one holds the answer back until the screen has been destroyed.
        CountDownLatch answer = new CountDownLatch(1);
        GatewayServer gateway = offerUpgrade(answer);
        try {
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            main.pause().stop().destroy();
            // The answer is released only after destroy, and 40 rounds of 50 ms give it two
            // seconds to reach the main thread.
            answer.countDown();
            for (int i = 0; i < 40; i++) {
                Thread.sleep(50);
                shadowOf(getMainLooper()).idle();
            }
            // No dialog of any kind may appear once the screen has closed.
            assertNull(ShadowDialog.getLatestDialog());
        } finally {
            System.clearProperty("rpc.gateway.url");
            gateway.stop();
        }
    }
}
