/*
 * Walks each login route from the entry screen against an in-process gateway that is started fresh
 * before every test and stopped after it. The routes are login by SMS code, registration, quick
 * login with phone binding, and refusals from the server. The helpers below build each next screen
 * from the exact intent the previous screen sent, so its extras are carried over. SMS codes are
 * read back from the gateway's own record for each mobile and scene ("login", "register",
 * "bindMobile"). Replies arrive on I/O threads, so the checks that depend on them go through
 * Accounts.waitUntil, which polls the main looper for up to 250 rounds of 20 ms each.
 */
package com.app.nanjing.metro.launcher.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.app.nanjing.metro.launcher.MainActivity;
import com.app.nanjing.metro.launcher.R;
import com.app.nanjing.metro.launcher.activity.Accounts;
import com.app.nanjing.metro.launcher.activity.mine.UserChooseCertifyActivity;
import com.app.nanjing.metro.launcher.sp.UserInfoSP;
import com.app.nanjing.metro.launcher.util.Constant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static android.os.Looper.getMainLooper;
import static com.app.nanjing.metro.launcher.activity.Accounts.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The login jobs, each from the login entry as a user goes through them, against the gateway.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Each test gets new Accounts, which clears the stored user, system and data singletons and
     * points the RPC gateway setting at a new server on a free port.
     */
    private Accounts accounts;

    @Before
    public void startGateway() throws Exception {
        accounts = new Accounts();
    }

    @After
    public void stopGateway() {
        accounts.stop();
    }

    /** Opens the screen the given activity started last, as Android would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /**
     * A disabled view would still run its click listener under performClick, so the enabled check
     * stops the test from pressing something a user cannot press. The idle afterwards runs
     * whatever the click posted to the main looper.
     */
    static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue(view.isEnabled());
        view.performClick();
        shadowOf(getMainLooper()).idle();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static LoginActivity entry() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Test
    public void smsCodeCountsDownAndLogsIn() {
        // The account must already exist, because login by code refuses numbers that are not
        // registered (see the last test).
        accounts.register("13900000001");
        LoginActivity entry = entry();
        tap(entry, R.id.tv_login_by_code);
        LoginByCodeActivity login = next(entry, LoginByCodeActivity.class);

        // With the phone field empty the screen answers with a toast and makes no request.
        tap(login, R.id.tv_m_login_get_ver_code);
        assertEquals(login.getString(R.string.phone_empty), ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_m_login_phone_number, "13900000001");
        tap(login, R.id.tv_m_login_get_ver_code);
        // The resend toast is waited for rather than asserted, because it appears only after the
        // gateway's reply comes back.
        waitUntil(() -> login.getString(R.string.resend_msg).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.findViewById(R.id.tv_m_login_get_ver_code).isEnabled());
        // The countdown runs for 60 seconds: after 20 seconds the button reads 60 − 20 = "40S",
        // and after 40 more seconds it shows the send label again and is enabled.
        shadowOf(getMainLooper()).idleFor(20, TimeUnit.SECONDS);
        assertEquals("40S", text(login, R.id.tv_m_login_get_ver_code));
        shadowOf(getMainLooper()).idleFor(40, TimeUnit.SECONDS);
        assertEquals(login.getString(R.string.login_send_ver_code), text(login, R.id.tv_m_login_get_ver_code));
        assertTrue(login.findViewById(R.id.tv_m_login_get_ver_code).isEnabled());

        // The code is the one the gateway recorded for this mobile in the "login" scene.
        type(login, R.id.et_m_login_ver_code, accounts.gateway.metro.smsCode("13900000001", "login"));
        tap(login, R.id.txt_m_login);
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(login.getString(R.string.login_sucess), ShadowToast.getTextOfLatestToast());
        // Three toasts in all: the empty-phone warning, the resend notice and the login success.
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals("13900000001", login.getUserInfo().user_mobile);
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The main screen is started with FLAG_ACTIVITY_CLEAR_TOP, so the login screens above it
        // are dropped.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void registerReachesItsSuccessScreenWhoseButtonsLeadOn() {
        LoginActivity entry = entry();
        tap(entry, R.id.tv_login_register);
        RegisterActivity register = next(entry, RegisterActivity.class);

        tap(register, R.id.tv_register_agreement);
        // The agreement link opens the web page screen on the secondary page URL.
        assertEquals(Constant.secondaryUrl, shadowOf(register).getNextStartedActivity().getStringExtra("url"));
        // A seven-digit number is refused as incorrect before any request is sent.
        type(register, R.id.et_m_login_phone_number, "1390000");
        tap(register, R.id.tv_m_login_get_ver_code);
        assertEquals(register.getString(R.string.phone_incorrent), ShadowToast.getTextOfLatestToast());
        type(register, R.id.et_m_login_phone_number, "13900000002");
        tap(register, R.id.tv_m_login_get_ver_code);
        waitUntil(() -> register.getString(R.string.resend_msg).equals(ShadowToast.getTextOfLatestToast()));
        type(register, R.id.et_m_login_ver_code, accounts.gateway.metro.smsCode("13900000002", "register"));
        // A five-character password keeps the register button disabled, and six characters enable
        // it; 'tap' asserts that the button is enabled.
        type(register, R.id.et_m_login_password_input, "abc12");
        assertFalse(register.findViewById(R.id.txt_m_register_).isEnabled());
        type(register, R.id.et_m_login_password_input, "abc123");
        tap(register, R.id.txt_m_register_);
        // The register screen finishes itself once the gateway accepts, and only after that are
        // the toast and the stored profile checked.
        waitUntil(register::isFinishing);
        assertEquals(register.getString(R.string.register_success), ShadowToast.getTextOfLatestToast());
        assertEquals("13900000002", register.getUserInfo().user_mobile);

        RegisterSuccessActivity success = next(register, RegisterSuccessActivity.class);
        // The button on the success screen opens certification with "comefromkey" 2, and the title
        // bar's back button goes to the main screen on tab 1.
        tap(success, R.id.btn_open_code_ride);
        Intent certify = shadowOf(success).getNextStartedActivity();
        assertEquals(UserChooseCertifyActivity.class.getName(), certify.getComponent().getClassName());
        assertEquals(2, certify.getIntExtra("comefromkey", 0));
        success.getTitleBar().getBackButton().performClick();
        Intent ticket = shadowOf(success).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), ticket.getComponent().getClassName());
        assertEquals(1, ticket.getIntExtra("tab", -1));
    }

    @Test
    public void alipayQuickLoginBindsAPhoneOnceThenLogsStraightIn() {
        // The quick-login row needs a reply from the gateway before it starts anything. An account
        // with no phone is sent to the bind screen with the login source in its intent.
        LoginActivity entry = entry();
        tap(entry, R.id.tv_login_alipay);
        waitUntil(() -> shadowOf(entry).peekNextStartedActivity() != null);
        BindPhoneActivity bind = next(entry, BindPhoneActivity.class);
        assertEquals("alipay", bind.getIntent().getStringExtra("loginSource"));

        tap(bind, R.id.tv_get_code);
        assertEquals(bind.getString(R.string.phone_empty), ShadowToast.getTextOfLatestToast());
        type(bind, R.id.et_mobile, "13900000003");
        tap(bind, R.id.tv_get_code);
        waitUntil(() -> bind.getString(R.string.resend_msg).equals(ShadowToast.getTextOfLatestToast()));
        // Submit stays disabled while the code field is empty, even though a code has been sent.
        assertFalse(bind.findViewById(R.id.tv_submit).isEnabled());
        type(bind, R.id.et_code, accounts.gateway.metro.smsCode("13900000003", "bindMobile"));
        tap(bind, R.id.tv_submit);
        waitUntil(() -> shadowOf(bind).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(bind).getNextStartedActivity().getComponent().getClassName());
        assertEquals("13900000003", bind.getUserInfo().user_mobile);

        // Clearing the stored token and profile leaves the device logged out, while the gateway
        // keeps the binding. The second quick login therefore goes straight to the main screen
        // with the same mobile and a success toast.
        UserInfoSP.getInstance().setUserToken("");
        UserInfoSP.getInstance().setUserInfo("");
        LoginActivity again = entry();
        tap(again, R.id.tv_login_alipay);
        waitUntil(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertEquals("13900000003", again.getUserInfo().user_mobile);
        assertEquals(again.getString(R.string.login_sucess), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverRefusalsAreShownAndNothingIsStored() {
        // The code-login screen is built on its own here, with no entry screen in front of it.
        LoginByCodeActivity login = Robolectric.buildActivity(LoginByCodeActivity.class).setup().get();
        type(login, R.id.et_m_login_phone_number, "13900000004");
        tap(login, R.id.tv_m_login_get_ver_code);
        waitUntil(() -> login.getString(R.string.resend_msg).equals(ShadowToast.getTextOfLatestToast()));
        type(login, R.id.et_m_login_ver_code, accounts.gateway.metro.smsCode("13900000004", "login"));
        tap(login, R.id.txt_m_login);
        // The first refusal comes because this number has no account yet. The number is registered
        // only afterwards.
        waitUntil(() -> "该手机号尚未注册".equals(ShadowToast.getTextOfLatestToast()));

        accounts.register("13900000004");
        // Picks a code that cannot match. If the gateway's login code is "000000" it types
        // "111111"; otherwise it types "000000".
        type(login, R.id.et_m_login_ver_code, "000000".equals(accounts.gateway.metro.smsCode("13900000004", "login")) ? "111111" : "000000");
        tap(login, R.id.txt_m_login);
        waitUntil(() -> "验证码不正确".equals(ShadowToast.getTextOfLatestToast()));
        // After either refusal no profile is stored and no screen is started.
        assertEquals(null, login.getUserInfo());
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }
}
