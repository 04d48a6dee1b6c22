/*
 * Binds a phone number to a pending quick login by SMS code, then signs the user in. Get code
 * validates the number and requests an SMS for area code 86; on success it starts a 60-second
 * countdown on the button and sets codeSent. Two text watchers keep the submit button in step with
 * whether both fields hold text, but setSubmitEnabled acts only once codeSent is true. Submit
 * validates again, calls quickLoginBind with the loginKey and loginSource intent extras, stores
 * the returned token, fetches and stores the user info, posts a login event and returns to
 * MainActivity.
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
import com.app.nanjing.metro.launcher.R;
import com.app.nanjing.metro.launcher.base.BaseActivity;
import com.app.nanjing.metro.launcher.event.EventManager;
import com.app.nanjing.metro.launcher.server.DataService;
import com.app.nanjing.metro.launcher.server.RpcObserver;
import com.app.nanjing.metro.launcher.server.model.GetUserInfoRsp;
import com.app.nanjing.metro.launcher.server.model.QuickLoginBindRsp;
import com.app.nanjing.metro.launcher.server.model.commonRsp;
import com.app.nanjing.metro.launcher.sp.UserInfoSP;
import com.app.nanjing.metro.launcher.util.JsonUtil;
import com.app.nanjing.metro.launcher.util.StringUtils;

/**
 * description： 手机号绑定
 */
public class BindPhoneActivity extends BaseActivity {


    @BindView(R.id.et_mobile)
    EditText etPhone;

    @BindView(R.id.et_code)
    EditText etCode;
    @BindView(R.id.tv_get_code)
    TextView tvGetCode;
    @BindView(R.id.tv_submit)
    TextView tvSubmit;
    @BindView(R.id.iv_clear)
    ImageView ivClear;
    @BindView(R.id.tv_area_code)
    TextView tv_area_code;


    /**
     * Created in initView and cancelled in onDestroy.
     */
    private CodeCountDownTimer countDownTimer;
    /**
     * Set only after a successful SMS request; until then setSubmitEnabled leaves the submit
     * button unchanged.
     */
    private boolean codeSent = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_bind_phone;
    }

    @Override
    public void initData() {
        setStatusBarColor(R.color.color_1394fb);
    }

    @Override
    public void initTitle() {
        setTitleBarText(getString(R.string.bind_phone));
    }

    @Override
    public void initView() {
        // Counts down 60000 ms in 1000 ms steps, which drives the seconds label in onTick.
        countDownTimer = new CodeCountDownTimer(60 * 1000, 1 * 1000);
        tvGetCode.setOnClickListener(v -> {
            String phone = etPhone.getText().toString().trim();
            // An empty number and one failing StringUtils.isPhoneNumber get separate warnings, and
            // no request is made in either case.
            if (TextUtils.isEmpty(phone)) {
                showWarnToast(getString(R.string.phone_empty));
            } else if (!StringUtils.isPhoneNumber(phone)) {
                showWarnToast(getString(R.string.phone_incorrent));
            } else {
                DataService.getInstance().sendSms(phone, "86", "bindMobile", new RpcObserver<commonRsp>(this, true) {
                    @Override
                    protected void onSuccess(commonRsp commonRsp) {
                       showToast(getString(R.string.resend_msg));
                        // The countdown and codeSent change only in onSuccess, so the button stays
                        // clickable unless the request succeeds.
                        countDownTimer.start();
                        codeSent = true;

                    }
                });

            }

        });
        ivClear.setOnClickListener(v -> {
            etPhone.setText("");
            // Clearing the number disables submit directly, bypassing the codeSent check in
            // setSubmitEnabled.
            tvSubmit.setEnabled(false);

        });
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // This watcher is attached to etCode; lengths here are untrimmed, so
                // whitespace-only text still counts, while the submit handler trims and rejects
                // it.
                if (s.toString().length() > 0 &&
                        etPhone.getText().toString().length() > 0) {
                    setSubmitEnabled(true);
                } else {
                    setSubmitEnabled(false);
                }
            }
        };
        etCode.addTextChangedListener(textWatcher);
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The phone watcher also shows the clear icon only while the number field has
                // text.
                if (s.toString().length() > 0) {
                    ivClear.setVisibility(View.VISIBLE);
                } else {
                    ivClear.setVisibility(View.GONE);
                }
                if (s.toString().length() > 0 &&
                        etCode.getText().toString().length() > 0) {
                    setSubmitEnabled(true);
                } else {
                    setSubmitEnabled(false);
                }
            }
        });
        tvSubmit.setOnClickListener(v -> {
            String phone = etPhone.getText().toString().trim();
            String code = etCode.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                showWarnToast(getString(R.string.phone_empty));
            } else if (!StringUtils.isPhoneNumber(phone)) {
                showWarnToast(getString(R.string.phone_incorrent));
            } else if (TextUtils.isEmpty(code)) {
                showWarnToast(getString(R.string.msg_empty));
            } else {
                // loginKey and loginSource are read from the starting intent and forwarded
                // unchanged to quickLoginBind.
                String loginKey = getIntent().getStringExtra("loginKey");
                String loginSource = getIntent().getStringExtra("loginSource");
                DataService.getInstance().quickLoginBind("86", loginKey, loginSource, phone, code,
                        new RpcObserver<QuickLoginBindRsp>(this) {
                            @Override
                            protected void onSuccess(QuickLoginBindRsp loginRsp) {
                                // The token is saved before getUserInfo is issued, and the user
                                // info call runs only after the bind succeeds.
                                UserInfoSP.getInstance().setUserToken(loginRsp.data.authToken);


                                DataService.getInstance().getUserInfo(
                                        new RpcObserver<GetUserInfoRsp>(BindPhoneActivity.this, true) {

                                            @Override
                                            protected void onSuccess(GetUserInfoRsp userInfoRsp) {
                                                UserInfoSP.getInstance().setUserInfo(JsonUtil.toJson(userInfoRsp.data));
                                                showToast(getResources().getString(R.string.login_sucess));
                                                EventManager.userLogin userLogin=new EventManager.userLogin();
                                                // The event carries the trimmed phone number as the
                                                // login name.
                                                userLogin.loginName=phone;
                                                postEvent(userLogin);
                                                Intent intent = new Intent(BindPhoneActivity.this, MainActivity.class);
                                                // If MainActivity is already in the task,
                                                // FLAG_ACTIVITY_CLEAR_TOP closes the activities
                                                // above it, this one included.
                                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(intent);
                                            }
                                        });
                            }
                        });
            }

        });
    }

    /**
     * Applies b only after a code has been sent; before that, calls from the watchers are ignored.
     */
    private void setSubmitEnabled(boolean b) {
        if (this.codeSent) {
            if (b) {
                tvSubmit.setEnabled(true);
            } else {
                tvSubmit.setEnabled(false);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending ticks from touching tvGetCode after the activity is destroyed.
        countDownTimer.cancel();
    }

    @Override
    public void initListener() {

    }

    class   CodeCountDownTimer extends CountDownTimer {
        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division floors the remaining time, e.g. 45500 ms left shows 45S; the button
            // stays disabled while counting.
            tvGetCode.setEnabled(false);
            tvGetCode.setText((millisUntilFinished / 1000) + "S");
        }

        @Override
        public void onFinish() {
            // Restores the send-code label and re-enables the button so a new code can be
            // requested.
            tvGetCode.setText(getString(R.string.login_send_ver_code));
            tvGetCode.setEnabled(true);

        }
    }

}
