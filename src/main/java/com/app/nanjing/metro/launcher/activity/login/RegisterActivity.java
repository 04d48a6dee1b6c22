/*
 * Registers a new account with a phone number, an SMS code and a password. The get-code button
 * validates the number, sends a register SMS and, on success, starts a 60-second countdown and
 * sets codeSent. Text watchers on the three fields then call setRegisterEnabled, which ignores
 * every call until codeSent is true. Pressing register validates all inputs, calls register, saves
 * the token, fetches and stores the user info as JSON, posts a userLogin event, opens
 * RegisterSuccessActivity and finishes. The eye icon toggles password masking, and the agreement
 * text opens a web page.
 */
package com.app.nanjing.metro.launcher.activity.login;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.app.nanjing.metro.launcher.activity.H5Activity;
import com.app.nanjing.metro.launcher.base.BaseActivity;
import com.app.nanjing.metro.launcher.event.EventManager;
import com.app.nanjing.metro.launcher.server.DataService;
import com.app.nanjing.metro.launcher.server.RpcObserver;
import com.app.nanjing.metro.launcher.server.model.GetUserInfoRsp;
import com.app.nanjing.metro.launcher.server.model.RegisterReq;
import com.app.nanjing.metro.launcher.server.model.commonRsp;
import com.app.nanjing.metro.launcher.sp.UserInfoSP;
import com.app.nanjing.metro.launcher.util.Constant;
import com.app.nanjing.metro.launcher.util.JsonUtil;
import com.app.nanjing.metro.launcher.util.StringUtils;

public class RegisterActivity extends BaseActivity {

    @BindView(604569640)
    EditText etPhone;
    @BindView(604569643)
    EditText etCode;
    @BindView(604569647)
    EditText etPassword;
    @BindView(604569641)
    TextView tv_area_code;
    @BindView(604569644)
    TextView tvGetCode;
    @BindView(604569709)
    TextView tvRegister;
    @BindView(604569648)
    ImageView ivEye;
    @BindView(604569642)
    ImageView ivClear;
    @BindView(604569712)
    TextView tv_register_agreement;

    /**
     * True while the password is masked; each click on ivEye flips it together with the icon and
     * input type.
     */
    private boolean passwordHidden = true;
    /**
     * Set to true only after a register SMS succeeds and never set back, so setRegisterEnabled
     * does nothing before then.
     */
    private boolean codeSent = false;
    private CodeCountDownTimer countDownTimer;


    @Override
    public int getLayoutId() {
        return 604241937;
    }

    @Override
    public void initData() {
        setStatusBarColor(604438787);
    }

    @Override
    public void initTitle() {
        setTitleBarText(getString(604373167));
    }

    @Override
    public void initView() {
        // 60,000 ms with 1,000 ms ticks; onTick disables tvGetCode for the whole countdown.
        countDownTimer = new CodeCountDownTimer(60 * 1000, 1000);
        tvGetCode.setOnClickListener(v -> {
            final String phone = etPhone.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                showWarnToast(getString(604373151));
            } else if (!StringUtils.isPhoneNumber(phone)) {
                showWarnToast(getString(604373152));
            } else {
                // Same request as the login screen's, but with "register" as the third argument.
                DataService.getInstance().sendSms(phone, "86", "register", new RpcObserver<commonRsp>(this, true) {
                    @Override
                    protected void onSuccess(commonRsp rsp) {
                        countDownTimer.start();
                        showToast(getString(604373072));
                        // codeSent must be set before setRegisterEnabled below, or that call would
                        // be ignored.
                        codeSent = true;
                        String password = etPassword.getText().toString();
                        String code = etCode.getText().toString();
                        String phone = etPhone.getText().toString();
                        //如果三个值都不为空 那么 就显示完成按钮
                        if (password.length()>0&&code.length()>0&&phone.length()>0){
                            setRegisterEnabled(true);
                        }
                    }
                });
            }
        });
        //注册协议
        tv_register_agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // H5Activity receives the page address under the "url" key.
                Bundle bundle = new Bundle();
                bundle.putString("url", Constant.secondaryUrl);
                launchActivityWithExtras(H5Activity.class, bundle);
            }
        });
        // Emptiness of phone, code and password is checked before the phone format, so an empty
        // code with a malformed number reports the empty code first; the first failing check shows
        // its toast and stops.
        tvRegister.setOnClickListener(v -> {
            final String phone = etPhone.getText().toString().trim();
            String code = etCode.getText().toString().trim();
            String password = etPassword.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                showWarnToast(getString(604373151));
            } else if (TextUtils.isEmpty(code)) {
                showWarnToast(getString(604373233));
            } else if (TextUtils.isEmpty(password)) {
                showWarnToast(getString(604373163));
            } else if (!StringUtils.isPhoneNumber(phone)) {
                showWarnToast(getString(604373152));
            } else if (!StringUtils.isValidPassword(password)) {
                // A password rejected by isValidPassword and one shorter than five characters get
                // the same info toast, not a warning toast.
                showInfoToast(getString(604373087));
            } else if (password.length() < 5) {
                showInfoToast(getString(604373087));
            } else {
                // The register response is typed as RegisterReq, and its data.authToken is read as
                // the new token.
                DataService.getInstance().register(phone, "86", code, password, new RpcObserver<RegisterReq>(this, true) {
                    @Override
                    protected void onSuccess(RegisterReq registerRsp) {
                        // The token is saved before user info is fetched, so it stays stored even
                        // if that second request fails.
                        UserInfoSP.getInstance().setUserToken(registerRsp.data.authToken);
                        //注册成功后调用用户信息接口获取用户信息
                        DataService.getInstance().getUserInfo(new RpcObserver<GetUserInfoRsp>(RegisterActivity.this, true) {
                            @Override
                            protected void onSuccess(GetUserInfoRsp userInfoRsp) {
                                //保存用户信息
                                UserInfoSP.getInstance().setUserInfo(JsonUtil.toJson(userInfoRsp.data));
                                showToast(getResources().getString(604373170));
                                EventManager.userLogin event = new EventManager.userLogin();
                                // phone is the trimmed number captured when register was pressed.
                                event.loginName = phone;
                                postEvent(event);
                                launchActivity(RegisterSuccessActivity.class);
                                // Finishing removes the form, so going back from the success
                                // screen does not return to it.
                                finish();
                            }
                        });
                    }
                });
            }
        });
        //点击切换密码显示
        ivEye.setOnClickListener(v -> {
            if (passwordHidden) {
                passwordHidden = false;
                ivEye.setImageResource(604110892);
                // Plain TYPE_CLASS_TEXT shows the characters unmasked.
                etPassword.setInputType(InputType.TYPE_CLASS_TEXT);
            } else {
                passwordHidden = true;
                ivEye.setImageResource(604110891);
                // Adding TYPE_TEXT_VARIATION_PASSWORD masks the characters again.
                etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            // Moves the cursor to the end of the text after the input type changes.
            etPassword.setSelection(etPassword.getText().length());
        });
        ivClear.setOnClickListener(v -> {
            etPhone.setText("");
            // setText("") also fires phoneWatcher; the direct call disables the button even when
            // no code has been sent.
            tvRegister.setEnabled(false);
        });

        //输入监听
        TextWatcher pwdWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The eye icon is shown only while the password field holds text.
                if (s.toString().length() > 0) {
                    ivEye.setVisibility(View.VISIBLE);
                } else {
                    ivEye.setVisibility(View.GONE);
                }
                if (s.toString().length() > 0 && etCode.getText().toString().length() > 0
                        && etPhone.getText().toString().length() > 0) {
                    setRegisterEnabled(true);
                } else {
                    setRegisterEnabled(false);
                }
                if (s.toString().length()<6){
                    setRegisterEnabled(false);
                }else{
                    setRegisterEnabled(true);
                }
            }
        };
        etPassword.addTextChangedListener(pwdWatcher);

        //接着监听验证码栏
        TextWatcher verCoceWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // All three untrimmed fields must be non-empty for the button to be enabled.
                if (s.toString().length() > 0 && etPassword.getText().toString().length() > 0
                        && etPhone.getText().toString().length() > 0) {
                    //状态改变可以注册
                    setRegisterEnabled(true);
                } else {//状态不可注册
                    setRegisterEnabled(false);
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
                // Same three-field rule as the code watcher, seen from the phone field.
                if (s.toString().length() > 0 && etCode.getText().toString().length() > 0
                        && etPassword.getText().toString().length() > 0) {
                    setRegisterEnabled(true);
                } else {
                    setRegisterEnabled(false);
                }
            }
        };
        etPhone.addTextChangedListener(phoneWatcher);
    }

    private void setRegisterEnabled(boolean enable) {
        // Any call made while codeSent is false leaves tvRegister unchanged.
        if (codeSent) {
            if (enable) {
                tvRegister.setEnabled(true);
            } else {
                tvRegister.setEnabled(false);
            }
        }
    }

    @Override
    public void initListener() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending ticks so the timer no longer updates tvGetCode after destruction.
        countDownTimer.cancel();
    }

    class CodeCountDownTimer extends CountDownTimer {

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            tvGetCode.setEnabled(false);
            // Remaining seconds use integer division; for example, 4,800 ms left shows "4S".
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
