/*
 * Settings screen with two actions: showing and clearing the cache whose size GlideUtil reports,
 * and logging the user out. Clearing shows a loading indicator and hands GlideUtil a Handler. When
 * that Handler gets a message, it hides the indicator, confirms with a toast and reads the cache
 * size again. Logout first asks for confirmation in a two-button dialog, then sends the stored
 * user token and delivery token to the server. Only on success does it broadcast a log-out event
 * and close the screen.
 */
package com.app.nanjing.metro.launcher.activity.mine;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.app.nanjing.metro.launcher.R;
import com.app.nanjing.metro.launcher.base.BaseActivity;
import com.app.nanjing.metro.launcher.event.EventManager;
import com.app.nanjing.metro.launcher.glide.GlideUtil;
import com.app.nanjing.metro.launcher.server.DataService;
import com.app.nanjing.metro.launcher.server.RpcObserver;
import com.app.nanjing.metro.launcher.server.model.commonRsp;
import com.app.nanjing.metro.launcher.sp.SystemSP;
import com.app.nanjing.metro.launcher.sp.UserInfoSP;

public class SystemSettingActivity extends BaseActivity {

    @BindView(R.id.tvCache)
    TextView tvCache;

    @BindView(R.id.ly_clear_cache)
    LinearLayout ly_clear_cache;

    @BindView(R.id.ly_user_info_exit)
    LinearLayout ly_user_info_exit;

    @Override
    public int getLayoutId() {
        return R.layout.activity_system_setting;
    }

    @Override
    public void initData() {
        setStatusBarColor(R.color.color_white);

    }

    @Override
    public void initTitle() {
        setTitleBarText(getString(R.string.title_system_setting));
    }

    @SuppressLint("HandlerLeak")
    @Override
    public void initView() {
        // Shows the size as read when the view is set up; it is refreshed only after a clear
        // completes.
        tvCache.setText(GlideUtil.getCacheSize(this));

        ly_clear_cache.setOnClickListener(v -> {
            showLoading();

            // Handler() binds to the looper of the thread running initView, so handleMessage runs
            // on that thread and updates views there; any message it receives is treated as
            // completion.
            GlideUtil.clearCache(this, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    dismissLoading();
                    showToast(getString(R.string.toast_clear_cache_ok));
                    tvCache.setText(GlideUtil.getCacheSize(SystemSettingActivity.this));
                }
            });


        });

        ly_user_info_exit.setOnClickListener(v -> {
            // The first listener runs the logout request; the cancel listener is empty, so
            // cancelling leaves the user signed in.
            showTwoButtonDialog(null, getString(R.string.dialog_logout_hint), getString(R.string.dialog_ok), view -> {
                String token = UserInfoSP.getInstance().getUserToken();
                String deliveryToken = SystemSP.getInstance().getDeliveryToken();
                DataService.getInstance().logout(token, deliveryToken, new RpcObserver<commonRsp>(this, true) {

                    @Override
                    protected void onSuccess(commonRsp o) {
                        showToast(getResources().getString(R.string.toast_logout));
                        // The event is posted before finish, so other subscribers learn of the
                        // logout even though this screen closes.
                        postEvent(new EventManager.userLogOut());
                        SystemSettingActivity.this.finish();
                    }

                    @Override
                    protected void showErrorMessage(String code, String error) {
                        // Errors only go through the default RpcObserver handling; the screen
                        // stays open and no log-out event is posted.
                        super.showErrorMessage(code, error);
                    }
                });
            }, getString(R.string.dialog_cancel), view -> {
            });
        });
    }

    @Override
    public void initListener() {

    }
}
