/*
 * Signs a user in with a phone number and an SMS code. The get-code button validates the number
 * and asks DataService to send a login SMS. On success it starts a 60-second countdown and sets
 * codeSent. After that, text watchers on both fields drive the login button through
 * setLoginEnabled, which ignores every call until codeSent is true. Pressing login validates
 * again, calls login, stores the token, fetches the user info and stores it as JSON, then posts a
 * userLogin event and opens MainActivity; each step runs in the onSuccess of the previous
 * request's RpcObserver.
 */
package com.app.nanjing.metro.launcher.activity.login;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.app.nanjing.metro.launcher.MainActivity;
import com.app.nanjing.metro.launcher.base.BaseActivity;
import com.app.nanjing.metro.launcher.event.EventManager;
import com.app.nanjing.metro.launcher.server.DataService;
import com.app.nanjing.metro.launcher.server.RpcObserver;
import com.app.nanjing.metro.launcher.server.model.GetUserInfoRsp;
import com.app.nanjing.metro.launcher.server.model.LoginRsp;
import com.app.nanjing.metro.launcher.server.model.commonRsp;
import com.app.nanjing.metro.launcher.sp.UserInfoSP;
import com.app.nanjing.metro.launcher.util.AppUtil;
import com.app.nanjing.metro.launcher.util.JsonUtil;
import com.app.nanjing.metro.launcher.util.StatusBarUtil;
import com.app.nanjing.metro.launcher.util.StringUtils;

public class LoginByCodeActivity extends BaseActivity {

    @BindView(604569640)
    EditText etPhone;
    @BindView(604569643)
    EditText etCode;
    @BindView(604569644)
    TextView tvGetCode;
    @BindView(604569705)
    TextView tvLogin;
    @BindView(604569642)
    ImageView ivClear;
    @BindView(604569641)
    TextView tv_area_code;
    @BindView(604569651)
    TextView txtTelUs;

    /**
     * Set to true only after an SMS request succeeds and never set back, so setLoginEnabled
     * changes nothing before the first successful send.
     */
    private boolean codeSent = false;
    //倒计时
    private CodeCountDownTimer countDownTimer;


    @Override
    public int getLayoutId() {
        return 604241938;
    }

    @Override
    public void initData() {
        setStatusBarColor(604438787);
    }

    @Override
    public void initTitle() {
        setTitleBarText(getString(604373099));
    }

    @Override
    public void initView() {
        // 60,000 ms in total with a tick every 1,000 ms; onTick disables the get-code button, so
        // no second send can start while the countdown runs.
        countDownTimer = new CodeCountDownTimer(60 * 1000, 1000);
        StatusBarUtil.setColor(this, 604438787);
        // Inside the lambda, this is still the activity, and that is the object handed to
        // RpcObserver below.
        tvGetCode.setOnClickListener(v -> {
            String phone = etPhone.getText().toString().trim();
            // The number is trimmed first, so a field holding only spaces gets the empty message
            // rather than the format message.
            if (TextUtils.isEmpty(phone)) {
                showWarnToast(getString(604373151));
            } else if (!StringUtils.isPhoneNumber(phone)) {
                showWarnToast(getString(604373152));
            } else {
                // The timer and codeSent are set only in onSuccess, so a failed request leaves
                // the button usable.
                DataService.getInstance().sendSms(phone, "86", "login", new RpcObserver<commonRsp>(this, true) {

                    @Override
                    protected void onSuccess(commonRsp rsp) {
                        showToast(getString(604373072));
                        countDownTimer.start();
                        // codeSent must be true before the setLoginEnabled call below, which would
                        // otherwise do nothing. A code typed before this point was ignored by the
                        // watchers, so this re-check is what enables the button in that case.
                        codeSent = true;
                        //判断两个值是否为空，都不为空，就可以登录
                        String code = etCode.getText().toString();
                        String phone = etPhone.getText().toString();
                        // These lengths are untrimmed, as in the watchers, so a field holding only
                        // spaces counts as filled here; the login click handler trims and rejects
                        // it.
                        if (code.length() > 0 && phone.length() > 0) {
                            setLoginEnabled(true);
                        }
                    }
                });
            }
        });
        ivClear.setOnClickListener(v -> {
            // setText("") fires phoneWatcher, which hides this icon and disables login once a code
            // was sent; the direct setEnabled(false) also covers the case where no code has been
            // sent yet.
            etPhone.setText("");
            tvLogin.setEnabled(false);
        });
        txtTelUs.setOnClickListener(v -> {
            AppUtil.callPhone(this, "01000000000");
        });
        // Checks run in order and the first failure shows its message and stops; for example, a
        // malformed number with an empty code reports only the number.
        tvLogin.setOnClickListener(v ->
        {
            String phone = etPhone.getText().toString().trim();
            String code = etCode.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                showWarnToast(getString(604373151));
            } else if (!StringUtils.isPhoneNumber(phone)) {
                showWarnToast(getString(604373152));
            } else if (TextUtils.isEmpty(code)) {
                showWarnToast(getString(604373233));
            } else {
                //调用登录接口
                DataService.getInstance().login(phone, "86", code, "", "sms", new RpcObserver<LoginRsp>(this, true) {
                    @Override
                    protected void onSuccess(LoginRsp loginRsp) {
                        //保存用户信息
                        UserInfoSP.getInstance().setUserToken(loginRsp.data.authToken);
                        //登陆成功后调用用户信息接口获取用户信息
                        DataService.getInstance().getUserInfo(new RpcObserver<GetUserInfoRsp>(LoginByCodeActivity.this, true) {
                            @Override
                            protected void onSuccess(GetUserInfoRsp userInfoRsp) {
                                showToast(getResources().getString(604373106));
                                //保存用户信息
                                UserInfoSP.getInstance().setUserInfo(JsonUtil.toJson(userInfoRsp.data));
                                EventManager.userLogin event = new EventManager.userLogin();
                                // phone is the trimmed number captured by the click handler, not
                                // the field's current text.
                                event.loginName = phone;
                                postEvent(event);
                                Intent intent = new Intent(LoginByCodeActivity.this, MainActivity.class);
                                // With FLAG_ACTIVITY_CLEAR_TOP, an existing MainActivity in the
                                // task is reused and every activity above it, this one included,
                                // is finished; this activity never calls finish itself.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                        });
                    }
                });

            }
        });
        TextWatcher verCoceWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both fields must be non-empty; for example, code "1" with an empty phone field
                // passes false.
                if (s.toString().length() > 0 && etPhone.getText().toString().length() > 0) {
                    setLoginEnabled(true);
                } else {
                    setLoginEnabled(false);
                }
            }
        };
        etCode.addTextChangedListener(verCoceWatcher);
        //电话栏的输入监听
        TextWatcher phoneWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is shown only while the phone field holds text.
                if (s.toString().length() > 0) {
                    ivClear.setVisibility(View.VISIBLE);
                } else {
                    ivClear.setVisibility(View.GONE);
                }
                if (s.toString().length() > 0 && etCode.getText().toString().length() > 0) {
                    setLoginEnabled(true);
                } else {
                    setLoginEnabled(false);
                }
            }
        };
        etPhone.addTextChangedListener(phoneWatcher);
    }

    @Override
    public void initListener() {

    }

    /**
     * 设置登录按钮是否可用
     */
    private void setLoginEnabled(boolean enable) {
        // While codeSent is false this returns without touching the button, whatever enable is.
        if (codeSent) {
            if (enable) {
                tvLogin.setEnabled(true);
            } else {
                tvLogin.setEnabled(false);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops any pending ticks, so onTick and onFinish no longer update tvGetCode
        // after the activity is destroyed.
        countDownTimer.cancel();
    }

    /**
     * An inner class, so its callbacks reach tvGetCode and getString of the enclosing activity.
     */
    class CodeCountDownTimer extends CountDownTimer {

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            tvGetCode.setEnabled(false);
            // Integer division drops the remainder; for example, 59,400 ms left shows "59S".
            tvGetCode.setText((millisUntilFinished / 1000) + "S");
        }

        @Override
        public void onFinish() {
            // Restores the button's text and re-enables it, so another SMS can be requested.
            tvGetCode.setText(getString(604373071));
            tvGetCode.setEnabled(true);
        }
    }
}
