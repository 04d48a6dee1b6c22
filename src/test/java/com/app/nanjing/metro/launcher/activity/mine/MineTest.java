/*
 * Drives the Mine tab and the screens it opens as a user would, against an in-process gateway that
 * is restarted for every test. Accounts are registered and logged in on that gateway through
 * Accounts, which writes the session token and profile into the stored user info. The screens read
 * that stored state and update it from gateway replies that arrive on I/O threads. The helpers
 * start a screen and idle the looper, consume started intents one by one, tap views that must be
 * enabled, and search a window for a view by its text.
 */
package com.app.nanjing.metro.launcher.activity.mine;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.support.design.widget.BottomSheetDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.app.nanjing.metro.launcher.MainActivity;
import com.app.nanjing.metro.launcher.R;
import com.app.nanjing.metro.launcher.activity.Accounts;
import com.app.nanjing.metro.launcher.activity.H5Activity;
import com.app.nanjing.metro.launcher.activity.login.LoginActivity;
import com.app.nanjing.metro.launcher.activity.ticket.NJTicketFragment;
import com.app.nanjing.metro.launcher.sp.UserInfoSP;
import com.app.nanjing.metro.launcher.util.Constant;
import com.app.nanjing.metro.launcher.widget.dialog.CustomDialog;
import com.app.nanjing.metro.launcher.widget.imagePicker.ui.ImageGridActivity;

import com.bumptech.glide.Glide;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import static android.os.Looper.getMainLooper;
import static com.app.nanjing.metro.launcher.activity.Accounts.shownTab;
import static com.app.nanjing.metro.launcher.activity.Accounts.text;
import static com.app.nanjing.metro.launcher.activity.Accounts.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Mine tab and the account screens it opens, driven as a user would, against the gateway.
 */
@RunWith(RobolectricTestRunner.class)
public class MineTest {
    /**
     * The mobile that every logged-in test registers, so each test relies on the gateway being
     * new.
     */
    static final String MOBILE = "13700000001";
    private Accounts accounts;

    @Before
    public void startGateway() throws Exception {
        // Glide keeps its disk cache folder from the first test that used it.
        Glide.tearDown();
        accounts = new Accounts();
    }

    @After
    public void stopGateway() {
        accounts.stop();
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    static <T extends Activity> T start(Class<T> screen) {
        // Builds an explicit intent for the screen when the caller has none to pass on.
        return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /**
     * Consumes the next started intent, so repeated calls check successive starts; a missing start
     * fails with the screen's name.
     */
    static Intent started(Activity from, Class<?> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(screen.getName() + " not started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * performClick runs the listener even on a disabled view, so the enabled check keeps the test
     * to what a user could press.
     */
    static void tap(View view) {
        assertTrue(view.isEnabled());
        view.performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** The view showing the given text, in a window's views. */
    static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Switches to the Mine tab by its bottom button, then returns whichever fragment is visible at
     * that point.
     */
    static Fragment mineTab(MainActivity main) {
        tap(main.findViewById(R.id.ly_mine));
        return shownTab(main);
    }

    @Test
    public void mineTabAsksToLogInUntilLoggedInThenShowsTheAccountAndOpensEachRow() {
        MainActivity main = start(MainActivity.class);
        View mine = mineTab(main).getView();
        // Logged out, each of these three rows opens the login entry, while the About row opens
        // without a login.
        for (int row : new int[]{R.id.ly_mine_user_info, R.id.ly_mine_wallet, R.id.ly_mine_setting}) {
            tap(mine.findViewById(row));
            started(main, LoginActivity.class);
        }
        tap(mine.findViewById(R.id.ly_mine_about_me));
        started(main, AboutUsActivity.class);

        accounts.logIn(MOBILE);
        // Overwrites the stored profile after login, so the following checks show what the tab
        // makes of a stored profile that differs from the gateway's.
        UserInfoSP.getInstance().setUserInfo("{\"nick_name\":\"old\",\"user_mobile\":\"" + MOBILE
                + "\",\"user_cert_status\":\"1\",\"openBusCard\":\"0\"}");
        main = start(MainActivity.class);
        View shown = mineTab(main).getView();
        // The name is waited for because it changes once replies arrive. It is the mobile with its
        // middle four digits masked, so 13700000001 shows as 137****0001.
        waitUntil(() -> "137****0001".equals(text(shown, R.id.tv_nick_name)));
        assertEquals(main.getString(R.string.mine_cert_not), text(shown, R.id.tv_authentication_status));
        tap(shown.findViewById(R.id.ly_mine_user_info));
        started(main, UserInfoActivity.class);
        tap(shown.findViewById(R.id.ly_mine_wallet));
        assertEquals(false, started(main, MyWalletActivity.class).getBooleanExtra("isCert", true));
        // A stored profile without a certification status counts as uncertified.
        UserInfoSP.getInstance().setUserInfo("{\"user_mobile\":\"" + MOBILE + "\"}");
        tap(shown.findViewById(R.id.ly_mine_wallet));
        assertEquals(false, started(main, MyWalletActivity.class).getBooleanExtra("isCert", true));
        tap(shown.findViewById(R.id.ly_mine_setting));
        started(main, SystemSettingActivity.class);

        tap(shown.findViewById(R.id.ly_mine_service));
        Dialog service = ShadowDialog.getLatestDialog();
        tap(service.findViewById(R.id.btn_call));
        // The service dialog's call button starts a dial intent whose data is a tel: URI.
        assertEquals("tel:02500000000", shadowOf(main).getNextStartedActivity().getData().toString());
    }

    @Test
    public void lostSessionLogsOutAndAsksToLogInAgain() {
        accounts.logIn(MOBILE);
        // Replacing the token with one the gateway does not know makes the profile request fail
        // once the Mine tab loads. The tab then shows the logged-out message, resets the name and
        // clears the stored profile.
        UserInfoSP.getInstance().setUserToken("gone");
        MainActivity main = start(MainActivity.class);
        View mine = mineTab(main).getView();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && main.getString(R.string.user_logOutByOther)
                .contentEquals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()));
        assertEquals(main.getString(R.string.mine_not_login_name), text(mine, R.id.tv_nick_name));
        assertEquals(null, main.getUserInfo());
    }

    /** In native graphics mode, as the start runs, the photo is decoded for real. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void avatarIsTakenFromTheGalleryUploadedAndShown() throws Exception {
        accounts.logIn(MOBILE);
        // The camera and storage permissions are granted up front, so the photo source dialog
        // opens without prompting.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UserInfoActivity info = start(UserInfoActivity.class);
        // The profile is waited for until its phone line holds the mobile, which shows the
        // gateway's reply has arrived.
        waitUntil(() -> text(info.getWindow().getDecorView(), R.id.tv_userinfo_phone).contains("137"));
        tap(info.findViewById(R.id.lay_user_head));
        Dialog sources = ShadowDialog.getLatestDialog();
        tap(withText(sources.getWindow().getDecorView(), info.getString(R.string.choice_images)));
        Intent pickerIntent = started(info, ImageGridActivity.class);

        // Writes a 1200 by 900 red PNG into the app's external pictures folder, so the picker can
        // be handed a real file URI.
        File photo = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "me.png");
        Bitmap bitmap = Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picker, built from the intent the profile screen sent, asks the system gallery for
        // an image with ACTION_PICK for a result. The test answers that request with the file URI.
        ActivityController<ImageGridActivity> picker = Robolectric.buildActivity(ImageGridActivity.class, pickerIntent).setup();
        Intent gallery = shadowOf(picker.get()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(picker.get()).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertTrue(picker.get().isFinishing());
        assertEquals(1004, shadowOf(picker.get()).getResultCode());
        // The picker finishes with result code 1004, and its result is handed back to the profile
        // screen just as the system would deliver it.
        shadowOf(info).receiveResult(pickerIntent, 1004, shadowOf(picker.get()).getResultIntent());

        waitUntil(() -> info.getUserInfo().avatar != null);
        // The avatar URL must point under the gateway's /img/ path.
        assertTrue(info.getUserInfo().avatar.startsWith(accounts.gateway.url("/img/")));
        Bitmap uploaded = BitmapFactory.decodeStream(new URL(info.getUserInfo().avatar).openStream());
        // The image fetched back is 800 by 800 although the photo was 1200 by 900, so the upload
        // is not the file as picked.
        assertEquals(800, uploaded.getWidth());
        assertEquals(800, uploaded.getHeight());
    }

    @Test
    public void nicknameIsChangedWithoutEmoji() {
        accounts.logIn(MOBILE);
        UserInfoActivity info = start(UserInfoActivity.class);
        tap(info.findViewById(R.id.ly_user_info_nick_name));
        ChangeNicknameActivity change = start(ChangeNicknameActivity.class, started(info, ChangeNicknameActivity.class));
        // Saving with an empty name only shows a toast.
        tap(change.getTitleBar().getRightButton());
        assertEquals(change.getString(R.string.nickname_empty), ShadowToast.getTextOfLatestToast());

        EditText name = change.findViewById(R.id.et_nick_name);
        // The emoji surrogate pair is removed as the text is set, leaving the three Chinese
        // characters.
        name.setText("地铁\uD83D\uDE00迷");
        assertEquals("地铁迷", name.getText().toString());
        tap(change.getTitleBar().getRightButton());
        waitUntil(change::isFinishing);
        assertEquals(change.getString(R.string.nickname_ok), ShadowToast.getTextOfLatestToast());

        // A new profile screen loads the name from the gateway, which shows that the change was
        // stored there.
        UserInfoActivity back = start(UserInfoActivity.class);
        waitUntil(() -> "地铁迷".equals(text(back.getWindow().getDecorView(), R.id.tv_nick_name)));
    }

    @Test
    public void certifyWithAlipayOrChooseTheManualForm() {
        accounts.logIn(MOBILE);
        UserInfoActivity info = start(UserInfoActivity.class);
        tap(info.findViewById(R.id.ly_user_info_cert));
        UserChooseCertifyActivity choose = start(UserChooseCertifyActivity.class, started(info, UserChooseCertifyActivity.class));

        tap(choose.findViewById(R.id.lay_cert_manual));
        // Choosing the manual option unchecks the other radio button; the next step then opens the
        // form with "comefromkey" 2.
        assertFalse(((RadioButton) choose.findViewById(R.id.rb_alipay)).isChecked());
        tap(choose.findViewById(R.id.tv_next_step));
        assertEquals(2, started(choose, UserCertificationActivity.class).getIntExtra("comefromkey", 0));

        tap(choose.findViewById(R.id.lay_cert_alipay));
        tap(choose.findViewById(R.id.tv_next_step));
        // The other option needs a gateway reply before the main screen is started. The stored
        // status becomes "1", and a new profile screen shows the passed label.
        waitUntil(() -> shadowOf(choose).peekNextStartedActivity() != null);
        assertEquals(choose.getString(R.string.cert_success), ShadowToast.getTextOfLatestToast());
        assertEquals("1", choose.getUserInfo().user_cert_status);
        started(choose, MainActivity.class);
        UserInfoActivity back = start(UserInfoActivity.class);
        waitUntil(() -> back.getString(R.string.cert_passed).equals(text(back.getWindow().getDecorView(), R.id.tv_authentication)));
    }

    @Test
    public void manualCertificationUsesTheServersTypesAndChecks() {
        accounts.logIn(MOBILE);
        // "comefromkey" 1 is passed here, while the choose screen passes 2.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserCertificationActivity.class).putExtra("comefromkey", 1);
        UserCertificationActivity cert = start(UserCertificationActivity.class, intent);
        View submit = cert.findViewById(R.id.tv_submit);
        ((TextView) cert.findViewById(R.id.et_cert_name)).setText("张三");
        ((TextView) cert.findViewById(R.id.et_cret_id)).setText("32010219900101123X");
        // Submit stays disabled while no document type is chosen, even with a name and a number
        // filled in.
        assertFalse(submit.isEnabled());

        // The type list comes from the gateway, so the row is clicked again on each poll until a
        // bottom sheet opens.
        waitUntil(() -> {
            cert.findViewById(R.id.lay_cert_type).performClick();
            return ShadowDialog.getLatestDialog() instanceof BottomSheetDialog;
        });
        // Runs 100 ms of delayed looper work before the sheet's rows are searched.
        shadowOf(getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        View type = withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "身份证");
        tap(type);
        assertEquals("身份证", text(cert.getWindow().getDecorView(), R.id.tv_cert_type));
        tap(submit);
        // The gateway refuses this number, the refusal is shown as a toast, and the stored status
        // stays "0".
        waitUntil(() -> "证件号码不正确".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", cert.getUserInfo().user_cert_status);

        ((TextView) cert.findViewById(R.id.et_cret_id)).setText("110101199003070011");
        tap(submit);
        // A number the gateway accepts closes the form, and the stored status becomes "1".
        waitUntil(cert::isFinishing);
        assertEquals(cert.getString(R.string.toast_certification_ok), ShadowToast.getTextOfLatestToast());
        assertEquals("1", cert.getUserInfo().user_cert_status);
    }

    @Test
    public void settingsClearTheCacheAndLogOut() throws Exception {
        accounts.logIn(MOBILE);
        String token = UserInfoSP.getInstance().getUserToken();
        // A file of 1572864 bytes under the cache's image folder is 1572864 / 1048576 = 1.5 MiB,
        // which the settings screen shows as "1.50M". After clearing, it shows "0.00M".
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "image_manager_disk_cache/photo.0");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[1572864]);
        }
        // The main screen is started first so that its view of the stored profile can be checked
        // after logout.
        MainActivity main = start(MainActivity.class);
        SystemSettingActivity settings = start(SystemSettingActivity.class);
        assertEquals("1.50M", text(settings.getWindow().getDecorView(), R.id.tvCache));
        tap(settings.findViewById(R.id.ly_clear_cache));
        waitUntil(() -> settings.getString(R.string.toast_clear_cache_ok).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0.00M", text(settings.getWindow().getDecorView(), R.id.tvCache));

        tap(settings.findViewById(R.id.ly_user_info_exit));
        // The negative button cancels and keeps the profile, while the positive button logs out
        // and finishes settings.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE));
        assertNotNull(settings.getUserInfo());
        tap(settings.findViewById(R.id.ly_user_info_exit));
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        waitUntil(settings::isFinishing);
        assertEquals(settings.getString(R.string.toast_logout), ShadowToast.getTextOfLatestToast());
        assertEquals(null, main.getUserInfo());
        // The gateway answers the old token with error code "2008" after the logout.
        assertEquals("2008", accounts.userInfo(token).errCode);
    }

    @Test
    public void aboutShowsTheVersionChecksForAnUpgradeAndOpensItsPages() {
        // The status lives in an array so the handler lambda reads the value changed later in the
        // test. 201 gives the latest-version toast, and 202 gives the upgrade dialog for 9.0.0.
        int[] status = {201};
        // Replaces the gateway's upgrade answer for this test only, since each test starts a new
        // gateway.
        accounts.gateway.register("mobileappcommon.client.upgrade.versionUpdateCheck", (args, headers) -> {
            JSONObject res = new JSONObject();
            res.put("resultStatus", status[0]);
            res.put("newestVersion", "9.0.0");
            res.put("guideMemo", "fixes");
            return res;
        });
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AboutUsActivity about = start(AboutUsActivity.class);
        // The version shown is the manifest's versionName after "Version " and two spaces.
        assertEquals("Version  1.0.01", text(about.getWindow().getDecorView(), R.id.txt_ver));
        assertNotNull(((ImageView) about.findViewById(R.id.icon_image)).getDrawable());

        tap(about.findViewById(R.id.ly_update));
        waitUntil(() -> about.getString(R.string.latest_version).equals(ShadowToast.getTextOfLatestToast()));
        status[0] = 202;
        tap(about.findViewById(R.id.ly_update));
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
        assertEquals("v9.0.0  " + about.getString(R.string.update_available),
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_title));

        int[] rows = {R.id.ly_use_help, R.id.ly_user_agreement, R.id.ly_function_introduction};
        // The rows and pages pair up by index: help opens the tertiary page, the agreement opens
        // the secondary page and the introduction opens the primary page.
        String[] pages = {Constant.tertiaryUrl, Constant.secondaryUrl, Constant.primaryUrl};
        for (int i = 0; i < rows.length; i++) {
            tap(about.findViewById(rows[i]));
            assertEquals(pages[i], started(about, H5Activity.class).getStringExtra("url"));
        }
    }

    @Test
    public void walletShowsWhatTheAccountLacksOrItsCard() {
        accounts.logIn(MOBILE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyWalletActivity.class);
        // Without an "isCert" extra the wallet shows the uncertified message and no order row. Its
        // button opens certification with "comefromkey" 2.
        MyWalletActivity uncertified = start(MyWalletActivity.class, intent);
        assertTrue(withText(uncertified.getWindow().getDecorView(), uncertified.getString(R.string.wallet_uncertified)).isShown());
        assertNull(uncertified.findViewById(R.id.ly_order_detail));
        tap(uncertified.findViewById(R.id.btn_go_cert));
        assertEquals(2, started(uncertified, UserChooseCertifyActivity.class).getIntExtra("comefromkey", 0));

        MainActivity main = start(MainActivity.class);
        // The main screen is left on the Mine tab, so that the wallet's ticket button can be seen
        // switching it to the ticket tab.
        mineTab(main);
        MyWalletActivity unopened = start(MyWalletActivity.class, new Intent(intent).putExtra("isCert", true));
        assertTrue(withText(unopened.getWindow().getDecorView(), unopened.getString(R.string.wallet_unopened)).isShown());
        tap(unopened.findViewById(R.id.btn_go_ticket));
        assertTrue(unopened.isFinishing());
        assertTrue(shownTab(main) instanceof NJTicketFragment);

        // With both "isCert" and "isOpen" set, the card's order row shows and opens the
        // transaction details.
        MyWalletActivity card = start(MyWalletActivity.class, new Intent(intent).putExtra("isCert", true).putExtra("isOpen", true));
        assertTrue(card.findViewById(R.id.ly_order_detail).isShown());
        tap(card.findViewById(R.id.ly_order_detail));
        started(card, TransactionDetailsActivity.class);
    }
}
