package com.app.nanjing.metro.launcher.activity;

import android.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.alipay.mobile.framework.service.common.RpcService;
import com.app.nanjing.metro.launcher.MainActivity;
import com.app.nanjing.metro.launcher.MockLauncherApplicationAgent;
import com.app.nanjing.metro.launcher.server.DataService;
import com.app.nanjing.metro.launcher.server.RpcClient;
import com.app.nanjing.metro.launcher.server.model.GetUserInfoRsp;
import com.app.nanjing.metro.launcher.server.model.RegisterReq;
import com.app.nanjing.metro.launcher.server.model.SendSmsReq;
import com.app.nanjing.metro.launcher.server.request.UserRegisterPostReq;
import com.app.nanjing.metro.launcher.server.request.UserSendsmsPostReq;
import com.app.nanjing.metro.launcher.sp.SystemSP;
import com.app.nanjing.metro.launcher.sp.UserInfoSP;
import com.app.nanjing.metro.launcher.util.JsonUtil;

import gateway.GatewayServer;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The gateway in-process on a free port for the account screens' tests, with accounts made on it
 * as this device would make them, and the screen helpers those tests share.
 */
public class Accounts {
    public final GatewayServer gateway;

    public Accounts() throws IOException {
        // Singletons are reset first, so the stores bind to this test's context.
        ReflectionHelpers.setStaticField(UserInfoSP.class, "instance", null);
        ReflectionHelpers.setStaticField(SystemSP.class, "instance", null);
        ReflectionHelpers.setStaticField(DataService.class, "instance", null);
        // Port 0 picks a free port; GATEWAY_SETTING points the RPC service at it, and stop()
        // clears it again.
        gateway = new GatewayServer().start(0);
        System.setProperty(RpcService.GATEWAY_SETTING, gateway.url());
    }

    public void stop() {
        System.clearProperty(RpcService.GATEWAY_SETTING);
        gateway.stop();
    }

    /** Starts the main screen as the launcher does and runs its looper. */
    public static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        return main;
    }

    /** The main screen's tab that is shown. */
    public static Fragment shownTab(MainActivity main) {
        // The first visible fragment; null when none is visible.
        for (Fragment fragment : main.getFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                return fragment;
            }
        }
        return null;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Runs the main looper until the condition holds (replies come back on I/O threads). */
    public static void waitUntil(BooleanSupplier condition) {
        // Up to 250 rounds of 20 ms, about 5 s, idling so that replies posted back to the main
        // looper run.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // One last idle, then the assert, so a timeout fails here rather than in a later step.
        shadowOf(getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    /**
     * A fresh RpcService per call, with the authToken and devInfo headers the device sends.
     */
    private RpcClient client(String authToken) {
        RpcService rpc = new RpcService();
        RpcClient client = rpc.getRpcProxy(RpcClient.class);
        Map<String, String> headers = new HashMap<>();
        // An empty token serves calls made before any login.
        headers.put("authToken", authToken);
        headers.put("devInfo", JsonUtil.toJson(MockLauncherApplicationAgent.getDeviceInfo()));
        rpc.getRpcInvokeContext(client).setRequestHeaders(headers);
        return client;
    }

    /** Registers a mobile on the gateway from this device and returns its session token. */
    public String register(String mobile) {
        SendSmsReq sms = new SendSmsReq();
        sms.mobile = mobile;
        sms.area = "86";
        sms.secnes = "register";
        UserSendsmsPostReq smsPost = new UserSendsmsPostReq();
        smsPost._requestBody = sms;
        // The SMS is sent first, so the gateway has a "register" code to read back.
        client("").userSendsmsPost(smsPost);
        RegisterReq register = new RegisterReq();
        register.mobile = mobile;
        register.area = "86";
        register.code = gateway.metro.smsCode(mobile, "register");
        register.password = "abc123";
        UserRegisterPostReq registerPost = new UserRegisterPostReq();
        registerPost._requestBody = register;
        // The session token is taken from the register reply.
        return client("").userRegisterPost(registerPost).data.authToken;
    }

    /** The gateway's answer to a profile request with the given session token. */
    public GetUserInfoRsp userInfo(String authToken) {
        return client(authToken).userGetuserinfoPost();
    }

    /** Registers a mobile and stores its session and profile as the login screens do. */
    public void logIn(String mobile) {
        String token = register(mobile);
        GetUserInfoRsp info = userInfo(token);
        // Token and profile go into UserInfoSP as the login screens store them.
        UserInfoSP.getInstance().setUserToken(token);
        UserInfoSP.getInstance().setUserInfo(JsonUtil.toJson(info.data));
    }
}
