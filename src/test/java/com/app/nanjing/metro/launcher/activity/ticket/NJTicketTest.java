/*
 * Tests the Nanjing ride-code tab from the main screen against the gateway and the inside SDK.
 * RxJava's computation scheduler is swapped for a TestScheduler, so tick() moves the code's timers
 * forward in whole seconds, and code() reads the shown QR code back by decoding its bitmap with
 * ZXing. openCard chains a certified login, receiving the card in Alipay and returning to the app.
 * Later tests build on it to check refresh timing, token invalidation by broadcast, refusals from
 * the server and SDK authorisation requests. SDK and LocalBroadcastManager singletons are cleared
 * before each test, and the Rx plugins are reset after.
 */
package com.app.nanjing.metro.launcher.activity.ticket;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.android.phone.inside.service.InsideOperationService;
import com.alipay.mobile.framework.service.common.RpcService;
import com.app.nanjing.metro.launcher.MainActivity;
import com.app.nanjing.metro.launcher.MockLauncherApplicationAgent;
import com.app.nanjing.metro.launcher.R;
import com.app.nanjing.metro.launcher.activity.Accounts;
import com.app.nanjing.metro.launcher.activity.H5Activity;
import com.app.nanjing.metro.launcher.activity.login.LoginActivity;
import com.app.nanjing.metro.launcher.activity.mine.UserChooseCertifyActivity;
import com.app.nanjing.metro.launcher.server.RpcClient;
import com.app.nanjing.metro.launcher.server.request.VerifiedGetrealnameinfoGetReq;
import com.app.nanjing.metro.launcher.sp.UserInfoSP;
import com.app.nanjing.metro.launcher.util.Constant;
import com.app.nanjing.metro.launcher.util.JsonUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import gateway.GatewayServer;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static android.os.Looper.getMainLooper;
import static com.app.nanjing.metro.launcher.activity.Accounts.shownTab;
import static com.app.nanjing.metro.launcher.activity.Accounts.startMain;
import static com.app.nanjing.metro.launcher.activity.Accounts.text;
import static com.app.nanjing.metro.launcher.activity.Accounts.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Nanjing ride-code tab, driven from the main screen against the gateway and the inside SDK
 * stand-in; the code's timers run on a test clock.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NJTicketTest {
    /**
     * The account logged in by the tests that need a user.
     */
    static final String MOBILE = "13600000001";
    private Accounts accounts;
    /**
     * One test clock per test, handed out for every computation scheduler, so its timers only move
     * when tick advances it.
     */
    private final TestScheduler clock = new TestScheduler();

    @Before
    public void start() throws Exception {
        accounts = new Accounts();
        ReflectionHelpers.setStaticField(InsideOperationService.class, "instance", null);
        // Clearing the LocalBroadcastManager singleton drops receivers registered by an earlier
        // test's activities, so a broadcast here only reaches this test's screens.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        TimeCountInsideUtil.tickCount = 1;
        // The handler has to be in place before any screen starts, because schedulers picked up
        // earlier would keep running on real time.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
    }

    @After
    public void stop() {
        TimeCountInsideUtil.disposeAll();
        // Timers are disposed before the plugins are reset, and the gateway stops last.
        RxJavaPlugins.reset();
        accounts.stop();
    }

    static View ticketTab(MainActivity main) {
        Fragment tab = shownTab(main);
        if (tab instanceof NJTicketFragment) {
            return tab.getView();
        }
        // Fails the test at once when another tab is shown, instead of returning a view the
        // assertions would misread.
        throw new AssertionError("ticket tab not shown");
    }

    static void tap(View view) {
        view.performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** The text of the QR code the tab shows, or null when it shows none. */
    static String code(View tab) {
        // Anything other than a BitmapDrawable, including no drawable, counts as no code.
        Drawable shown = ((ImageView) tab.findViewById(R.id.iv_scan)).getDrawable();
        if (!(shown instanceof BitmapDrawable)) {
            return null;
        }
        Bitmap image = ((BitmapDrawable) shown).getBitmap();
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        try {
            // PURE_BARCODE tells ZXing the image is only the code with no surroundings. Any decode
            // failure returns null so callers can keep polling.
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels))),
                    Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        } catch (Exception e) {
            return null;
        }
    }

    /** Moves the code's timers on; their callbacks run on the main thread. */
    void tick(int seconds) {
        // Advancing the clock fires due timers on the scheduler; idling then runs the main-thread
        // work they posted.
        clock.advanceTimeBy(seconds, TimeUnit.SECONDS);
        shadowOf(getMainLooper()).idle();
    }

    static void waitForNewCode(View tab, String old) {
        // A poll passes only once a readable code differs from the old one, so a blank image in
        // between does not count.
        waitUntil(() -> code(tab) != null && !code(tab).equals(old));
    }

    /** Logs in and certifies through Alipay on the gateway. */
    void logInCertified() {
        // The RPC proxy carries the same authToken and devInfo headers the app sends. The
        // real-name call with an auth code certifies the user on the gateway.
        accounts.logIn(MOBILE);
        String token = UserInfoSP.getInstance().getUserToken();
        RpcService rpc = new RpcService();
        RpcClient client = rpc.getRpcProxy(RpcClient.class);
        Map<String, String> headers = new HashMap<>();
        headers.put("authToken", token);
        headers.put("devInfo", JsonUtil.toJson(MockLauncherApplicationAgent.getDeviceInfo()));
        rpc.getRpcInvokeContext(client).setRequestHeaders(headers);
        VerifiedGetrealnameinfoGetReq cert = new VerifiedGetrealnameinfoGetReq();
        cert.authCode = "alipay-auth";
        client.verifiedGetrealnameinfoGet(cert);
        // The gateway's user info for the token is stored locally so the app sees the certified
        // state when it starts.
        UserInfoSP.getInstance().setUserInfo(JsonUtil.toJson(accounts.userInfo(token).data));
    }

    /** Taps "open" on the tab until the card is received in Alipay. */
    static void receiveCard(View tab) {
        // Requires the button to read bus_pass_open before the tap. The wait ends when any log
        // message contains the given marker text.
        assertEquals(tab.getContext().getString(R.string.bus_pass_open), text(tab, R.id.btn_do_action));
        tap(tab.findViewById(R.id.btn_do_action));
        waitUntil(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("领卡成功")));
    }

    /**
     * Opens the bus card from the ticket tab: authorise and receive the card in Alipay, then come
     * back to the app, which finds the card, saves its number and shows the ride code.
     */
    ActivityController<MainActivity> openCard() {
        logInCertified();
        // setup takes the activity through to resumed, and the controller is kept so pause and
        // resume can follow.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(getMainLooper()).idle();
        View tab = ticketTab(controller.get());
        receiveCard(tab);

        // pause then resume acts as returning from Alipay. openBusCard is then "1" in the
        // activity's user info and on the gateway.
        controller.pause().resume();
        waitUntil(() -> code(tab) != null);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.lay_scan).getVisibility());
        assertEquals("1", controller.get().getUserInfo().openBusCard);
        assertEquals("1", accounts.userInfo(UserInfoSP.getInstance().getUserToken()).data.openBusCard);
        return controller;
    }

    @Test
    public void loggedOutTabAsksToLogIn() {
        MainActivity main = startMain();
        View tab = ticketTab(main);
        assertEquals(main.getString(R.string.bus_card_login_reminder), text(tab, R.id.tv_tips));
        tap(tab.findViewById(R.id.btn_do_action));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void helpOpensTheGuidePage() {
        MainActivity main = startMain();
        tap(ticketTab(main).findViewById(R.id.ll_help));
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(H5Activity.class.getName(), page.getComponent().getClassName());
        assertEquals(Constant.tertiaryUrl, page.getStringExtra("url"));
    }

    @Test
    public void uncertifiedUserIsSentToCertification() {
        accounts.logIn(MOBILE);
        MainActivity main = startMain();
        View tab = ticketTab(main);
        assertEquals(main.getString(R.string.bus_pass_update_status), text(tab, R.id.tv_tips));
        tap(tab.findViewById(R.id.btn_do_action));
        assertEquals(UserChooseCertifyActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void opensTheCardThenShowsTheRideCode() {
        View tab = ticketTab(openCard().get());
        // The Nanjing code decodes to at least 17 digits.
        assertTrue(code(tab).matches("\\d{16}\\d+"));
    }

    /** Tapping "open" again after the card was received, with no return from Alipay, finds the card at once. */
    @Test
    public void openingAgainAfterReceivingFindsTheCard() {
        logInCertified();
        View tab = ticketTab(startMain());
        receiveCard(tab);
        // A second tap with no return from Alipay still ends with a code shown.
        tap(tab.findViewById(R.id.btn_do_action));
        waitUntil(() -> code(tab) != null);
    }

    @Test
    public void rideCodeRefreshesOnItsTimerAndByTapAfterItsTicks() {
        View tab = ticketTab(openCard().get());
        String first = code(tab);

        // The first tap is at second 0 and the second at second 4, and the code stays the same.
        // After one more second, at 5, a tap brings a new code.
        tap(tab.findViewById(R.id.iv_scan));
        tick(4);
        tap(tab.findViewById(R.id.iv_scan));
        assertEquals(first, code(tab));

        tick(1);
        tap(tab.findViewById(R.id.iv_scan));
        waitForNewCode(tab, first);

        String second = code(tab);
        // With no taps, the shown code holds for 59 seconds and changes at the 60th.
        tick(59);
        assertEquals(second, code(tab));
        tick(1);
        waitForNewCode(tab, second);
    }

    @Test
    public void tokenInvalidFromTheSdkAuthorisesAgainAndShowsANewCode() {
        MainActivity main = openCard().get();
        View tab = ticketTab(main);
        String code = code(tab);
        String alipayToken = UserInfoSP.getInstance().getAlipayAccessToken();

        // The SDK's token-invalid broadcast leads to a new authorisation, seen as a different
        // stored Alipay token and a new code.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("com.alipay.android.phone.inside.LOGIN_TOKEN_INVALID"));
        waitForNewCode(tab, code);
        assertNotEquals(alipayToken, UserInfoSP.getInstance().getAlipayAccessToken());
    }

    @Test
    public void tokenInvalidWhileLoggedOutLeavesTheTabAsItIs() {
        MainActivity main = startMain();
        View tab = ticketTab(main);
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("com.alipay.android.phone.inside.LOGIN_TOKEN_INVALID"));
        shadowOf(getMainLooper()).idle();
        // With no user logged in, the broadcast leaves the same tab view in place.
        assertEquals(tab, ticketTab(main));
    }

    /** The server's 5002 and 5006 on the stored grant start a new authorisation and code. */
    @Test
    public void grantRefusedByTheServerAuthorisesAgain() {
        View tab = ticketTab(openCard().get());
        // The gateway's original handler for the grant operation is kept so the wrapper can pass
        // calls through to it.
        Map<String, GatewayServer.Operation> operations = ReflectionHelpers.getField(accounts.gateway, "operations");
        String name = "com.bangdao.metro.nanjing.travel.alipay.getAliSdkParam.get";
        GatewayServer.Operation grant = operations.get(name);
        String[] refusal = new String[1];
        accounts.gateway.register(name, (args, headers) -> {
            JSONObject request = args.isEmpty() ? null : args.getJSONObject(0);
            // A request with auth_code, or any request while no refusal is set, goes to the
            // original. Otherwise the wrapper replies once with the error code and clears it, so
            // the new authorisation that follows reaches the original handler.
            if (refusal[0] == null || request != null && request.getString("auth_code") != null) {
                return grant.handle(args, headers);
            }
            JSONObject reply = new JSONObject();
            reply.put("errCode", refusal[0]);
            reply.put("errMsg", "refused");
            refusal[0] = null;
            return reply;
        });
        for (String code : new String[]{"5002", "5006"}) {
            String shown = code(tab);
            String alipayToken = UserInfoSP.getInstance().getAlipayAccessToken();
            refusal[0] = code;
            // One second of looper time and then 60 ticks bring the code's timed refresh, which
            // hits the wrapped operation.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            tick(60);
            waitForNewCode(tab, shown);
            // A null refusal shows the error reply was actually sent.
            assertEquals(null, refusal[0]);
            assertNotEquals(alipayToken, UserInfoSP.getInstance().getAlipayAccessToken());
        }
    }

    /** Offline with no stored Alipay pair the SDK asks for authorisation (7000): error shown, then a new grant and code. */
    @Test
    public void sdkAskingForAuthorisationShowsTheErrorThenAuthorisesAgain() {
        openCard();
        // With the stored Alipay token and user id both emptied, the SDK has no pair to use
        // offline.
        UserInfoSP.getInstance().setAlipayAccessToken("");
        UserInfoSP.getInstance().setAlipayUserId("");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        MainActivity main;
        // The SDK's answer waits until the network is back, so the authorisation goes online.
        synchronized (InsideOperationService.getInstance()) {
            shadowOf(connectivity).setActiveNetworkInfo(null);
            main = startMain();
            shadowOf(connectivity).setActiveNetworkInfo(network);
        }
        View tab = ticketTab(main);
        waitUntil(() -> code(tab) != null);
        // The title keeps the scan_error_happen text while the new code is shown.
        assertEquals(main.getString(R.string.scan_error_happen), text(tab, R.id.tv_title));
        assertNotEquals("", UserInfoSP.getInstance().getAlipayAccessToken());
    }
}
