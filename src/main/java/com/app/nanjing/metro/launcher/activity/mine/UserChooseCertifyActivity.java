/*
 * Lets the user pick between account authorization and a manual certification form, then runs the
 * chosen route. The row and radio-button click handlers keep exactly one route checked. For
 * authorization, the next-step handler first fetches a sign from DataService. It then runs
 * AuthTask on a worker thread and posts the result map to authHandler on the main thread. On
 * success, authHandler sends the auth code to the server, marks the cached user as certified and
 * navigates away. The manual route opens UserCertificationActivity and passes on the comefromkey
 * extra.
 */
package com.app.nanjing.metro.launcher.activity.mine;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;

import com.alipay.sdk.app.AuthTask;
import com.app.nanjing.metro.launcher.MainActivity;
import com.app.nanjing.metro.launcher.R;
import com.app.nanjing.metro.launcher.activity.login.thirdparty.alipay.AuthResult;
import com.app.nanjing.metro.launcher.base.BaseActivity;
import com.app.nanjing.metro.launcher.server.DataService;
import com.app.nanjing.metro.launcher.server.RpcObserver;
import com.app.nanjing.metro.launcher.server.model.QuickLoginSignResponse;
import com.app.nanjing.metro.launcher.server.model.commonRsp;
import com.app.nanjing.metro.launcher.server.model.userInfoModel;
import com.app.nanjing.metro.launcher.sp.UserInfoSP;
import com.app.nanjing.metro.launcher.util.JsonUtil;

import java.util.Map;

public class UserChooseCertifyActivity extends BaseActivity {

    @BindView(R.id.lay_cert_alipay)
    LinearLayout layCertAlipay;
    @BindView(R.id.lay_cert_manual)
    LinearLayout layCertManual;
    @BindView(R.id.rb_alipay)
    RadioButton rb_alipay;
    @BindView(R.id.rb_manual)
    RadioButton rb_manual;
    @BindView(R.id.tv_next_step)
    TextView tvNextStep;

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_choose_certify;
    }

    @Override
    public void initData() {
        setStatusBarColor(R.color.backgroundLight);
    }

    @Override
    public void initTitle() {
        setTitleBarText(getString(R.string.user_choos_title));
    }

    @Override
    public void initView() {
        // Authorization starts selected, and the click handlers below only swap which button is
        // checked, so the next-step button always finds one route selected.
        rb_alipay.setChecked(true);
        // Each button sets both states explicitly, checking itself and unchecking the other, so
        // the pair stays mutually exclusive.
        rb_alipay.setOnClickListener(view-> {
            rb_alipay.setChecked(true);
            rb_manual.setChecked(false);
        });
        rb_manual.setOnClickListener(view-> {
            rb_alipay.setChecked(false);
            rb_manual.setChecked(true);
        });
        // Tapping a whole row clicks its radio button, which reuses the exclusive-check handlers
        // above.
        layCertAlipay.setOnClickListener(view->{
            rb_alipay.performClick();
        });
        layCertManual.setOnClickListener(view->{
            rb_manual.performClick();
        });
        tvNextStep.setOnClickListener(view->{
            if(rb_alipay.isChecked()){
                // The sign used by the authorization request comes from the server, and AuthTask
                // starts only after this call succeeds.
                DataService.getInstance().getQuickLoginSign(new RpcObserver<QuickLoginSignResponse>(this) {
                    @Override
                    protected void onSuccess(QuickLoginSignResponse quickLoginSignResponse) {
                        String sign = quickLoginSignResponse.data.sign;
                        Runnable authRunnable = () -> {
                            // The result map is passed back through authHandler because the toast,
                            // network and navigation work in handleMessage must run on the main
                            // thread, not on this worker.
                            Map<String, String> result = new AuthTask(UserChooseCertifyActivity.this).authV2(sign, true);
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = result;
                            authHandler.sendMessage(msg);
                        };
                        // 在子线程中发起授权
                        Thread authThread = new Thread(authRunnable);
                        authThread.start();
                    }
                });

            }else{
                Bundle bundle = new Bundle();
                // A missing extra counts as 2, and any value other than 2 becomes 1. For example,
                // opening this screen with no extra sends 2 on to the form, so the next screen
                // sees the same origin as this one.
                if(getIntent().getIntExtra("comefromkey",2) == 2){
                    bundle.putInt("comefromkey",2);
                }else{
                    bundle.putInt("comefromkey",1);
                }
                launchActivityWithExtras(UserCertificationActivity.class,bundle);
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private Handler authHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();
                    String resultCode = authResult.getResultCode();

                    // resultStatus 为“9000”且 result_code 为“200”代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(resultCode, "200")) {
                        // The auth code is exchanged on the server first; the local certification
                        // status changes only after that call succeeds.
                        DataService.getInstance().getRealNameInfo(authResult.getAuthCode(), new RpcObserver<commonRsp>(UserChooseCertifyActivity.this,true) {
                            @Override
                            protected void onSuccess(commonRsp commonRsp) {
                                userInfoModel user = getUserInfo();
                                // Status "1" is the value UserInfoActivity shows as passed, and
                                // writing it to UserInfoSP keeps the cached profile in step
                                // without a reload.
                                user.user_cert_status = "1";
                                UserInfoSP.getInstance().setUserInfo(JsonUtil.toJson(user));

                                showToast(getString(R.string.cert_success));
                                // For origin 2 (also the default), the user goes to MainActivity
                                // with CLEAR_TOP, which removes the screens above it if it is
                                // already in the stack. Any other origin simply finishes this
                                // screen and returns to its caller.
                                if(getIntent().getIntExtra("comefromkey",2) == 2){
                                    Intent intent = new Intent(UserChooseCertifyActivity.this,MainActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                }else {
                                    finish();
                                }
                            }
                        });
                    } else {
                        // Any other status or code pair shows the failure toast and leaves the
                        // user on this screen to try again.
                        showInfoToast(getString(R.string.cert_failed));
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    public void initListener() {
    }

}
