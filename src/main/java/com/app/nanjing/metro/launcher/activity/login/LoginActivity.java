/*
 * Runs the Alipay login chain, each step starting only from the previous one's success. A tap
 * fetches a signed auth string from the server. AuthTask runs on a worker thread, and its result
 * map comes back to the main thread through authHandler. A successful auth code is exchanged
 * through quickLogin. The server then either asks for phone binding, opening BindPhoneActivity, or
 * returns a token. In the token case the user info is fetched and saved, a userLogin event is
 * posted and MainActivity is opened.
 */
package com.app.nanjing.metro.launcher.activity.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.AuthTask;
import com.app.nanjing.metro.launcher.MainActivity;
import com.app.nanjing.metro.launcher.R;
import com.app.nanjing.metro.launcher.activity.login.thirdparty.alipay.AuthResult;
import com.app.nanjing.metro.launcher.base.BaseActivity;
import com.app.nanjing.metro.launcher.event.EventManager;
import com.app.nanjing.metro.launcher.server.DataService;
import com.app.nanjing.metro.launcher.server.RpcObserver;
import com.app.nanjing.metro.launcher.server.model.GetUserInfoRsp;
import com.app.nanjing.metro.launcher.server.model.QuickLoginRsp;
import com.app.nanjing.metro.launcher.server.model.QuickLoginSignResponse;
import com.app.nanjing.metro.launcher.sp.UserInfoSP;
import com.app.nanjing.metro.launcher.util.JsonUtil;

import java.util.Map;

/**
 * 登录入口:验证码登录、注册、支付宝快捷登录(授权后服务端要求绑定手机号时进入绑定页)。
 */
public class LoginActivity extends BaseActivity {
    /**
     * Sent as the login source to quickLogin and passed on to BindPhoneActivity, so both requests
     * name the same source.
     */
    private static final String LOGIN_SOURCE_ALIPAY = "alipay";

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void initTitle() {
        setTitleBarText(getString(R.string.login_title));
    }

    @Override
    public void initView() {
        setStatusBarColor(R.color.color_1394fb);
        // Code login and registration are separate screens; only the Alipay entry is handled in
        // this activity.
        findView(R.id.tv_login_by_code).setOnClickListener(v -> launchActivity(LoginByCodeActivity.class));
        findView(R.id.tv_login_register).setOnClickListener(v -> launchActivity(RegisterActivity.class));
        findView(R.id.tv_login_alipay).setOnClickListener(v -> alipayLogin());
    }

    @Override
    public void initData() {
    }

    /**
     * 取得授权串后在子线程调起支付宝授权,结果经 authHandler 回到主线程
     */
    private void alipayLogin() {
        DataService.getInstance().getQuickLoginSign(new RpcObserver<QuickLoginSignResponse>(this, true) {
            @Override
            protected void onSuccess(QuickLoginSignResponse response) {
                // Assumes the response carries data; the sign is handed unchanged to AuthTask.
                String sign = response.data.sign;
                new Thread(() -> {
                    Map<String, String> result = new AuthTask(LoginActivity.this).authV2(sign, true);
                    Message msg = new Message();
                    // what = 1 is the only value authHandler acts on; anything else is ignored.
                    msg.what = 1;
                    msg.obj = result;
                    // Handler messages are delivered on the handler's thread, which brings the
                    // result back to the main thread for the UI work that follows.
                    authHandler.sendMessage(msg);
                }).start();
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private Handler authHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != 1) {
                return;
            }
            @SuppressWarnings("unchecked")
            AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
            // resultStatus 为“9000”且 result_code 为“200”代表授权成功
            if (TextUtils.equals(authResult.getResultStatus(), "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                // The auth code goes to the server; no token exists until quickLogin succeeds.
                quickLogin(authResult.getAuthCode());
            } else {
                showWarnToast(getString(R.string.login_alipay_failed));
            }
        }
    };

    private void quickLogin(String authCode) {
        DataService.getInstance().quickLogin(authCode, LOGIN_SOURCE_ALIPAY, new RpcObserver<QuickLoginRsp>(this, true) {
            @Override
            protected void onSuccess(QuickLoginRsp rsp) {
                // need_bind 为“1”时该支付宝账号未绑定手机号,带上 loginKey 去绑定
                if (TextUtils.equals(rsp.data.need_bind, "1")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("loginKey", rsp.data.loginKey);
                    bundle.putString("loginSource", LOGIN_SOURCE_ALIPAY);
                    // Returning here leaves no token stored; BindPhoneActivity continues the login
                    // with loginKey.
                    launchActivityWithExtras(BindPhoneActivity.class, bundle);
                    return;
                }
                // Saved before the user-info request is started.
                UserInfoSP.getInstance().setUserToken(rsp.data.authToken);
                DataService.getInstance().getUserInfo(new RpcObserver<GetUserInfoRsp>(LoginActivity.this, true) {
                    @Override
                    protected void onSuccess(GetUserInfoRsp userInfoRsp) {
                        // Stored as JSON; BaseActivity.getUserInfo parses this back, and
                        // isLoggedIn turns true only once it is present.
                        UserInfoSP.getInstance().setUserInfo(JsonUtil.toJson(userInfoRsp.data));
                        showToast(getString(R.string.login_sucess));
                        EventManager.userLogin event = new EventManager.userLogin();
                        event.loginName = userInfoRsp.data.user_mobile;
                        postEvent(event);
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        // With CLEAR_TOP, if MainActivity is already in the task, the activities
                        // above it, this one included, are finished.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                });
            }
        });
    }
}
