/*
 * Builds the "mine" tab: a header with nickname, certification status and avatar taken from cached
 * user info, plus rows leading to user info, wallet, a service-call dialog, the about page and
 * settings. Rows that need an account send logged-out users to LoginActivity instead. Whenever the
 * fragment shows with cached info present, fetchUserInfo refreshes it from the server, stores the
 * JSON in UserInfoSP and repaints the header through showUserInfo. resetUserInfo puts the header
 * back to its logged-out look.
 */
package com.app.nanjing.metro.launcher.activity.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.app.nanjing.metro.launcher.R;
import com.app.nanjing.metro.launcher.activity.login.LoginActivity;
import com.app.nanjing.metro.launcher.base.BaseFragment;
import com.app.nanjing.metro.launcher.glide.GlideUtil;
import com.app.nanjing.metro.launcher.server.DataService;
import com.app.nanjing.metro.launcher.server.RpcObserver;
import com.app.nanjing.metro.launcher.server.model.GetUserInfoRsp;
import com.app.nanjing.metro.launcher.server.model.userInfoModel;
import com.app.nanjing.metro.launcher.sp.UserInfoSP;
import com.app.nanjing.metro.launcher.util.AppUtil;
import com.app.nanjing.metro.launcher.util.JsonUtil;
import com.app.nanjing.metro.launcher.util.StringUtil;
import com.app.nanjing.metro.launcher.widget.dialog.CustomDialog;

public class MineFragment extends BaseFragment {

    @BindView(R.id.img_user_head)
    ImageView imgUserHead;
    @BindView(R.id.tv_nick_name)
    TextView tvNickName;
    @BindView(R.id.tv_authentication_status)
    TextView tvAuthenticationStatus;
    @BindView(R.id.ly_mine_user_info)
    LinearLayout ly_mine_user_info;
    @BindView(R.id.ly_mine_wallet)
    LinearLayout ly_mine_wallet;
    @BindView(R.id.ly_mine_service)
    LinearLayout ly_mine_service;
    @BindView(R.id.ly_mine_about_me)
    LinearLayout ly_mine_about_me;
    @BindView(R.id.ly_mine_setting)
    LinearLayout ly_mine_setting;
    @BindView(R.id.img_authentication_arrow)
    ImageView imgAuthenticationArrow;

    @Override
    protected int getLayoutId() {
        return 604241951;
    }

    @Override
    public void initView() {
        // With no cached info the header shows the same default texts that resetUserInfo sets.
        userInfoModel info = getUserInfo();
        if (info != null) {
            showUserInfo(info);
        } else {
            tvNickName.setText(getString(604373116));
            tvAuthenticationStatus.setText(getString(604373115));
        }

        ly_mine_user_info.setOnClickListener(view -> {
            if (isLogin()) {
                openActivity(UserInfoActivity.class);
            } else {
                openActivity(LoginActivity.class);
            }
        });

        // The three branches pass (isCert, isOpen) as (false, false), (true, false) or (true,
        // true). For example, a certified user whose openBusCard is "0" gets (true, false).
        // MyWalletActivity picks its layout from these two extras.
        ly_mine_wallet.setOnClickListener(view -> {
            if (isLogin()) {
                // getUserInfo() is assumed non-null when isLogin() is true; a null
                // user_cert_status counts as uncertified. "1" means certified.
                if (!"1".equals(getUserInfo().user_cert_status)) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isCert", false);
                    bundle.putBoolean("isOpen", false);
                    openActivity(MyWalletActivity.class, bundle);

                } else if (!"1".equals(getUserInfo().openBusCard)) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isCert", true);
                    bundle.putBoolean("isOpen", false);
                    openActivity(MyWalletActivity.class, bundle);

                } else {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isCert", true);
                    bundle.putBoolean("isOpen", true);
                    openActivity(MyWalletActivity.class, bundle);
                }
            } else {
                openActivity(LoginActivity.class);
            }
        });

        ly_mine_service.setOnClickListener(view -> {
            // Each click inflates a fresh dialog layout and CustomDialog; the call button leaves
            // the dialog open, and only cancel dismisses it.
            View dialogView = LayoutInflater.from(activity).inflate(604241944, null);
            CustomDialog dialog = new CustomDialog(activity, dialogView);
            dialog.show();
            dialogView.findViewById(R.id.btn_call).setOnClickListener(v -> AppUtil.callPhone(activity, "02500000000"));
            dialogView.findViewById(R.id.btn_cancel).setOnClickListener(v -> dialog.dismiss());
        });

        ly_mine_about_me.setOnClickListener(view -> openActivity(AboutUsActivity.class));

        ly_mine_setting.setOnClickListener(view -> {
            if (isLogin()) {
                openActivity(SystemSettingActivity.class);
            } else {
                openActivity(LoginActivity.class);
            }
        });

    }

    @Override
    public void initData() {

    }

    /**
     * Both error hooks are overridden with no action, so a failed refresh leaves the header as it
     * was. On success the stored JSON is replaced before the header is repainted from rsp.data.
     */
    private void fetchUserInfo() {
        DataService.getInstance().getUserInfo(new RpcObserver<GetUserInfoRsp>(activity) {
            @Override
            protected void onSuccess(GetUserInfoRsp rsp) {
                UserInfoSP.getInstance().setUserInfo(JsonUtil.toJson(rsp.data));
                MineFragment.this.showUserInfo(rsp.data);
            }

            @Override
            protected void showErrorMessage(String code, String msg) {
                // 出错时不处理
            }

            @Override
            public void onError(Throwable e) {
                // 出错时不处理
            }
        });
    }

    private void showUserInfo(userInfoModel entity) {
        // A null entity changes nothing. When nick_name is empty, the mobile is shown masked only
        // if it is longer than 10 chars; an 11-digit number is masked by
        // StringUtil.hidePhoneNumber, while a shorter one leaves the previous text in place.
        if (entity != null) {
            if (TextUtils.isEmpty(entity.nick_name)) {
                if (entity.user_mobile.length() > 10) {
                    tvNickName.setText(StringUtil.hidePhoneNumber(entity.user_mobile));
                }
            } else {
                tvNickName.setText(entity.nick_name);
            }

            // Both branches set the same background and hide the arrow; only the status text
            // differs.
            if ("1".equals(entity.user_cert_status)) {
                // 已认证
                tvAuthenticationStatus.setBackgroundResource(604110942);
                tvAuthenticationStatus.setText(getString(604373114));
                imgAuthenticationArrow.setVisibility(View.GONE);
            } else {
                tvAuthenticationStatus.setBackgroundResource(604110942);
                tvAuthenticationStatus.setText(getString(604373120));
                imgAuthenticationArrow.setVisibility(View.GONE);
            }
            // An empty avatar keeps whatever image is already shown; otherwise Glide loads it with
            // the default head image as placeholder.
            if (!TextUtils.isEmpty(entity.avatar)) {
                GlideUtil.loadImageWithPlaceholder(activity, 604110882, entity.avatar, imgUserHead);
            }
        }
    }

    /**
     * 重置用户信息
     */
    public void resetUserInfo() {
        // Undoes showUserInfo: default head image and texts, background removed, and the arrow
        // shown again after showUserInfo hid it.
        imgUserHead.setImageResource(604110882);
        tvNickName.setText(getString(604373116));
        tvAuthenticationStatus.setBackground(null);
        tvAuthenticationStatus.setText(getString(604373115));
        imgAuthenticationArrow.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onFragmentShow() {
        // Clearing FLAG_SECURE lets this window appear in screenshots and recents thumbnails while
        // the tab shows. The refresh below runs only when cached user info exists, so a logged-out
        // user triggers no request.
        if (activity != null) activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);

        // 每次显示该页面时，从服务器获取用户信息
        if (getUserInfo() != null) fetchUserInfo();
    }
}
