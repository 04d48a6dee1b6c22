/*
 * Tests DataService end to end against a local GatewayServer, whose URL goes in through the
 * rpc.gateway.url property. Replies go to a Result observer built on the LoginActivity from
 * start(). call() starts a request and pumps the main looper until the observer ends, so
 * RpcObserver's handling of toasts and the logout event runs inside the test. register() chains
 * SMS and registration through the codes the gateway records, and other tests build on it to get a
 * valid token.
 */
package com.app.nanjing.metro.launcher.server;

import android.content.Context;
import android.net.ConnectivityManager;

import com.app.nanjing.metro.launcher.R;
import com.app.nanjing.metro.launcher.activity.login.LoginActivity;
import com.app.nanjing.metro.launcher.activity.ticket.CityCode;
import com.app.nanjing.metro.launcher.event.EventManager;
import com.app.nanjing.metro.launcher.server.model.ConnectQrCodeRsp;
import com.app.nanjing.metro.launcher.server.model.GetUserInfoRsp;
import com.app.nanjing.metro.launcher.server.model.LoginRsp;
import com.app.nanjing.metro.launcher.server.model.QrModel;
import com.app.nanjing.metro.launcher.server.model.RegisterReq;
import com.app.nanjing.metro.launcher.server.model.commonRsp;
import com.app.nanjing.metro.launcher.sp.SystemSP;
import com.app.nanjing.metro.launcher.sp.UserInfoSP;
import com.app.nanjing.metro.launcher.util.JsonUtil;
import com.zenvono.library.MetroQrCodeOperator;
import com.zenvono.library.baen.MetroQrCodeInfo;

import gateway.GatewayServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.function.Consumer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * DataService's calls through the RPC stand-in to the gateway and back, and how RpcObserver hands
 * on what comes back: success, business errors, a bad session, no server, no network.
 */
@RunWith(RobolectricTestRunner.class)
public class DataServiceTest {
    private GatewayServer gateway;
    private LoginActivity activity;

    /** What an RpcObserver hands on: the success reply, and whether the call ended. */
    class Result<T extends RpcCommonRsp> extends RpcObserver<T> {
        T reply;
        /**
         * Set by both onError and onComplete, so call() stops waiting whichever way the call
         * finishes; reply stays null on any failure.
         */
        boolean ended;

        Result() {
            super(activity);
        }

        @Override
        protected void onSuccess(T response) {
            reply = response;
        }

        @Override
        public void onError(Throwable e) {
            ended = true;
            // super still runs, so RpcObserver's own handling takes place as it would in the app.
            super.onError(e);
        }

        @Override
        public void onComplete() {
            ended = true;
            super.onComplete();
        }
    }

    public static class LogoutListener {
        EventManager.userByLogOut event;

        @Subscribe
        public void onEvent(EventManager.userByLogOut event) {
            this.event = event;
        }
    }

    @Before
    public void start() throws IOException {
        // The three singletons are cleared, so getInstance() builds new ones in this test instead
        // of reusing those from an earlier test.
        ReflectionHelpers.setStaticField(UserInfoSP.class, "instance", null);
        ReflectionHelpers.setStaticField(SystemSP.class, "instance", null);
        ReflectionHelpers.setStaticField(DataService.class, "instance", null);
        gateway = new GatewayServer().start(0);
        // Set before the activity is built and before DataService.getInstance() runs in this test.
        System.setProperty("rpc.gateway.url", gateway.url());
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void stop() {
        System.clearProperty("rpc.gateway.url");
        gateway.stop();
    }

    private <T extends RpcCommonRsp> Result<T> call(Consumer<RpcObserver<T>> request) throws InterruptedException {
        Result<T> result = new Result<>();
        request.accept(result);
        // Polls at most 400 times with 25 ms sleeps, about 10 seconds in all. Each round idles the
        // main looper so callbacks posted there run. The assert then fails any call that never
        // ended.
        for (int i = 0; i < 400 && !result.ended; i++) {
            Thread.sleep(25);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(result.ended);
        return result;
    }

    /**
     * Sends a register SMS, reads the code back from the gateway, which records it by mobile and
     * purpose, and registers with that code. Returns the new account's auth token.
     */
    private String register(String mobile) throws InterruptedException {
        this.<commonRsp>call(o -> DataService.getInstance().sendSms(mobile, "86", "register", o));
        String code = gateway.metro.smsCode(mobile, "register");
        Result<RegisterReq> registered = call(o -> DataService.getInstance().register(mobile, "86", code, "secret1", o));
        return registered.reply.data.authToken;
    }

    @Test
    public void smsCodeLoginAndUserInfoMakeTheRoundTrip() throws Exception {
        String mobile = "13800000001";
        assertNotNull(register(mobile));

        this.<commonRsp>call(o -> DataService.getInstance().sendSms(mobile, "86", "login", o));
        String code = gateway.metro.smsCode(mobile, "login");
        Result<LoginRsp> login = call(o -> DataService.getInstance().login(mobile, "86", code, "", "sms", o));
        // The login token is stored, so getUserInfo is sent within this session.
        UserInfoSP.getInstance().setUserToken(login.reply.data.authToken);

        Result<GetUserInfoRsp> info = call(o -> DataService.getInstance().getUserInfo(o));
        assertEquals(mobile, info.reply.data.user_mobile);
        // A freshly registered user has certification status "0" and openBusCard "0".
        assertEquals("0", info.reply.data.user_cert_status);
        assertEquals("0", info.reply.data.openBusCard);
    }

    @Test
    public void observerToastsBusinessErrorsLogsOutBadSessionsAndReportsNoServer() throws Exception {
        String mobile = "13800000002";
        this.<commonRsp>call(o -> DataService.getInstance().sendSms(mobile, "86", "register", o));
        // "000000x" does not match the code the gateway sent. The observer therefore hands on no
        // reply, and the gateway's message shows as a toast.
        Result<RegisterReq> wrongCode = call(o -> DataService.getInstance().register(mobile, "86", "000000x", "secret1", o));
        assertNull(wrongCode.reply);
        assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());

        LogoutListener listener = new LogoutListener();
        EventBus.getDefault().register(listener);
        try {
            // The gateway rejects an unknown token. The observer then posts userByLogOut with
            // fromUser false instead of handing on a reply.
            UserInfoSP.getInstance().setUserToken("stale");
            Result<GetUserInfoRsp> stale = call(o -> DataService.getInstance().getUserInfo(o));
            assertNull(stale.reply);
            assertNotNull(listener.event);
            assertFalse(listener.event.fromUser);
        } finally {
            EventBus.getDefault().unregister(listener);
        }

        // With the gateway stopped, the request cannot connect and the observer shows the generic
        // rs_client_otherError toast.
        gateway.stop();
        this.<GetUserInfoRsp>call(o -> DataService.getInstance().getUserInfo(o));
        assertEquals(activity.getString(R.string.rs_client_otherError), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutNetworkNothingIsSent() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the request must fail locally, giving the same toast.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        Result<commonRsp> sent = call(o -> DataService.getInstance().sendSms("13800000003", "86", "login", o));
        assertNull(sent.reply);
        assertEquals(activity.getString(R.string.rs_client_otherError), ShadowToast.getTextOfLatestToast());
        // The pause gives any request that did go out time to reach the gateway before the test
        // checks that no code was recorded.
        Thread.sleep(200);
        assertNull(gateway.metro.smsCode("13800000003", "login"));
    }

    @Test
    public void shanghaiQrDataLoadsIntoTheQrLibrary() throws Exception {
        UserInfoSP.getInstance().setUserToken(register("13800000004"));
        // Before Shanghai is opened for the account, asking for its QR data yields no reply.
        Result<ConnectQrCodeRsp> notOpened = call(o -> DataService.getInstance().getConnectQrCode("aliPay", CityCode.CityCodeSh.getCityCode(), o));
        assertNull(notOpened.reply);
        DataService.getInstance().openConnectCity(CityCode.CityCodeSh.getCityCode()).blockingFirst();

        Result<ConnectQrCodeRsp> qr = call(o -> DataService.getInstance().getConnectQrCode("aliPay", CityCode.CityCodeSh.getCityCode(), o));
        // The reply's data is JSON for a QrModel. Each field is copied into MetroQrCodeInfo, with
        // the Bluetooth address built as the mobile plus "0" and with fixed values for location
        // and OS.
        QrModel model = JsonUtil.fromJson(qr.reply.data, QrModel.class);
        MetroQrCodeInfo info = new MetroQrCodeInfo();
        info.setBluetoothAddress(model.getMobile() + "0");
        info.setCardMac(model.getChannelMac());
        info.setProcessDataMac(model.getDataMac());
        info.setCardType(model.getCardType());
        info.setCertCode(model.getAccountCertCode());
        info.setQrInterval(Integer.parseInt(model.getRefreshInterval()));
        info.setFactor(model.getFactor());
        info.setLocation("ffff");
        info.setOperatorOS((byte) 0);
        info.setProcessKey(model.getProcessKey());
        info.setUserToken(model.getAccountToken());
        // Cleared so buildQrCode does not start from data left by another test.
        MetroQrCodeOperator.data = null;
        String record = MetroQrCodeOperator.buildQrCode(info);
        assertEquals(168, record.length());
        // The record starts with "00", then "13800000004" and "0", the Bluetooth address set
        // above.
        assertTrue(record.startsWith("00138000000040"));
    }
}
