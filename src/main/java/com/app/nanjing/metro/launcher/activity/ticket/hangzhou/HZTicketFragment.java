/*
 * Screen that shows the Hangzhou ride QR code and keeps it fresh. On first display it creates a
 * single presenter and requests a code. The presenter calls back into showQrCode, resetScanHint,
 * setPendingMessage and the toast and loading helpers. showQrCode restarts two timers in
 * TimeCountInsideUtil: one requests a new code every arInterval, and one counts ticks that gate
 * manual and on-show refreshes against qrValidTime. Hiding the fragment sets paused, so timer
 * refreshes are deferred through pendingRefresh and replayed on show. A local broadcast for an
 * invalid login token makes the presenter drop its credentials and re-authorize.
 */
package com.app.nanjing.metro.launcher.activity.ticket.hangzhou;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.app.nanjing.metro.launcher.R;
import com.app.nanjing.metro.launcher.activity.H5Activity;
import com.app.nanjing.metro.launcher.activity.mine.TransactionDetailsActivity;
import com.app.nanjing.metro.launcher.activity.ticket.CityChangeDialog;
import com.app.nanjing.metro.launcher.activity.ticket.TimeCountInsideUtil;
import com.app.nanjing.metro.launcher.base.BaseFragment;
import com.app.nanjing.metro.launcher.server.DataService;
import com.app.nanjing.metro.launcher.server.RpcObserver;
import com.app.nanjing.metro.launcher.server.model.ConnectCityUserStatusResponse;
import com.app.nanjing.metro.launcher.util.Constant;
import com.app.nanjing.metro.launcher.util.ScreenUtils;
import com.app.nanjing.metro.launcher.widget.imagePicker.util.BitmapUtil;

public class HZTicketFragment extends BaseFragment {
    @BindView(R.id.lay_scan)
    LinearLayout layScan;
    @BindView(R.id.lay_open)
    LinearLayout layOpen;
    @BindView(R.id.iv_scan)
    ImageView ivScan;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_tips)
    TextView tvTips;
    @BindView(R.id.ivSwitch)
    ImageView ivSwitch;

    /**
     * Set in initView and passed to the presenter constructor in showScanPage, so the presenter
     * gets null if showScanPage runs before initView. Cleared in onDestroy.
     */
    private HZTicketFragment currentFragment;
    /**
     * Throttle flag for LoginTokenReceiver. It stays true for 10 seconds after a handled
     * broadcast.
     */
    boolean refreshing;
    /**
     * Filled by the presenter on authorization code bus_auth_5000. It is shown once on the next
     * onFragmentShow and then emptied.
     */
    private String pendingMessage;
    private BusGenQrCodeHangZhouPresenter scanPresenter;
    /**
     * -1 means no code has been shown yet, which allows an immediate request. Otherwise it holds
     * the last mrInterval and is compared against TimeCountInsideUtil.tickCount.
     */
    private int qrValidTime = -1;
    /**
     * True between onFragmentHide and onFragmentShow. It blocks timer and on-show requests while
     * the screen is hidden.
     */
    private boolean paused;
    /**
     * Set when the refresh timer fires while paused, so the missed refresh runs on the next
     * onFragmentShow.
     */
    private boolean pendingRefresh;
    private LoginTokenReceiver loginReceiver;
    /**
     * Request code matched in onActivityResult to resume and reload the scan page after login.
     */
    private int loginRequestCode = 1000;
    private CityChangeDialog cityDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.ticket_inside_fragment;
    }

    @Override
    public void initView() {
        currentFragment = this;
        adjustScanLayout();

        ivSwitch.setImageResource(R.drawable.ic_back_white);

        tvTitle.setText(getString(R.string.scan_hint));
        tvTips.setText(getString(R.string.scan_subtitle));

        // 注册广播接收器
        loginReceiver = new LoginTokenReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.alipay.android.phone.inside.LOGIN_TOKEN_INVALID");
        // Registered on the local broadcast manager and unregistered in onDestroy with the same
        // receiver instance.
        LocalBroadcastManager.getInstance(activity).registerReceiver(loginReceiver, intentFilter);
        // 进入页面后，FLAG_SECURE,禁止截屏
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }

    /**
     * 加载数据
     */
    @Override
    public void initData() {
        showScanPage();
    }

    @OnClick({604569772, R.id.txtOpenWebView, R.id.iv_scan, R.id.lay_transaction_actual, R.id.lay_introduce_actual})
    void onClick(View view) {
        switch (view.getId()) {
            case 604569772:
                loadCityChangeDialog();
                break;
            case R.id.iv_scan:
                // 间隔时间到达后才刷新二维码
                if (TimeCountInsideUtil.tickCount > qrValidTime || qrValidTime == -1) {
                    scanPresenter.requestQrCode();
                    TimeCountInsideUtil.tickCount = 1;
                }
                break;
            case R.id.lay_transaction_actual:   //交易明细
                openActivity(TransactionDetailsActivity.class);
                break;
            case R.id.lay_introduce_actual:   //乘车指南
                Bundle bundle = new Bundle();
                bundle.putString("url", Constant.tertiaryUrl);
                openActivity(H5Activity.class, bundle);
                break;
        }
    }

    @Override
    protected void onFragmentHide() {
        super.onFragmentHide();
        // Only this flag changes on hide. The timers keep running and consult it.
        paused = true;
    }

    @Override
    protected void onFragmentShow() {
        super.onFragmentShow();
        // 进入页面后，FLAG_SECURE,禁止截屏
        if (activity != null) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        paused = false;
        if (!TextUtils.isEmpty(pendingMessage)) {
            showToastOnUi(pendingMessage);
            pendingMessage = "";
        }
        // Replays a timer refresh that fired while the fragment was hidden.
        if (scanPresenter != null && pendingRefresh) {
            scanPresenter.requestQrCode();
            pendingRefresh = false;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Becoming visible again reruns showScanPage, which may request a new code under the same
        // tick rule.
        if (!hidden) {
            showScanPage();
        }
    }

    /**
     * Loads the user's city status, then shows the city dialog. The dialog is created on the first
     * success and reused, and its city list is refreshed each time.
     */
    public void loadCityChangeDialog() {
        DataService.getInstance()
                .getConnectCityUserStatus(new RpcObserver<ConnectCityUserStatusResponse>(activity, true) {
                    @Override
                    protected void onSuccess(ConnectCityUserStatusResponse returnData) {
                        if (cityDialog == null) {
                            cityDialog = new CityChangeDialog(activity, returnData.data);
                        }
                        if (!cityDialog.isShowing()) {
                            cityDialog.show();
                        }
                        cityDialog.setCities(returnData.data);
                    }
                });
    }

    public void setPendingMessage(String message) {
        this.pendingMessage = message;
    }

    class LoginTokenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A second broadcast within 10 seconds of a handled one is ignored, so repeated
            // invalid-token signals trigger only one re-authorization.
            if (!refreshing) {
                refreshing = true;
                scanPresenter.clearCredentials();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshing = false;
                    }
                }, 10000);
            }
        }
    }

    public void adjustScanLayout() {
        int screenHeight = ScreenUtils.getScreenHeight(activity);
        // The scan and open panels take two thirds of the screen, and the QR image at most 40% of
        // that. For example, a 1920-pixel screen gives 1280-pixel panels and a 512-pixel image
        // limit.
        int height = 2 * screenHeight / 3;
        FrameLayout.LayoutParams scanLp = (FrameLayout.LayoutParams) layScan.getLayoutParams();
        FrameLayout.LayoutParams openLp = (FrameLayout.LayoutParams) layOpen.getLayoutParams();
        scanLp.height = height;
        openLp.height = height;
        layScan.setLayoutParams(scanLp);
        layOpen.setLayoutParams(openLp);
        ivScan.setMaxHeight((int) (height * 0.4));
        ivScan.setMaxWidth((int) (height * 0.4));
    }

   public void showScanPage() {
        layOpen.setVisibility(View.GONE);
        layScan.setVisibility(View.VISIBLE);
        setScreenBrightness(true);
        if (scanPresenter == null) {
            scanPresenter = new BusGenQrCodeHangZhouPresenter(currentFragment);
        }
        // Uses the same validity rule as the tap, but also skips while paused. This keeps a hidden
        // screen from requesting codes.
        if (!paused && (TimeCountInsideUtil.tickCount > qrValidTime || qrValidTime == -1)) {
            scanPresenter.requestQrCode();
            TimeCountInsideUtil.tickCount = 1;
        }
    }

    /**
     * Called by the presenter on success. mrInterval becomes the manual-refresh limit, and
     * arInterval schedules automatic refresh.
     */
    public void showQrCode(byte[] bitmapBytes, int arInterval, int mrInterval) {
        qrValidTime = mrInterval;
        if (ivScan != null) {
            // The decoded bitmap is rescaled to 800×800 before display.
            Bitmap bitmap = BitmapUtil.scaleBitmap(BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length), 800, 800);
            ivScan.setImageBitmap(bitmap);
            // 按间隔时间定时刷新二维码
            TimeCountInsideUtil.disposeAll();
            TimeCountInsideUtil.scheduleCallback(arInterval, next -> {
                if (!paused) {
                    scanPresenter.requestQrCode();
                } else {
                    pendingRefresh = true;
                }
            });
            // Advances the shared tick counter that the tap and showScanPage compare with
            // qrValidTime.
            TimeCountInsideUtil.scheduleCallback(1, next -> TimeCountInsideUtil.tickCount++);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops both timers so they no longer call into this fragment's presenter.
        TimeCountInsideUtil.disposeAll();
        // 取消广播接收器
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(loginReceiver);
        currentFragment = null;
    }

    /**
     * Restores the default title, subtitle and placeholder image after a failed or invalid code.
     */
    public void resetScanHint() {
        tvTitle.setText(getString(R.string.scan_hint));
        tvTips.setText(getString(R.string.scan_subtitle));
        ivScan.setImageResource(R.drawable.ic_scan_no);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == loginRequestCode) {
            paused = false;
            showScanPage();
        }
        // Request code 1002 reopens the city change dialog.
        if (requestCode == 1002) {//切换城市
            loadCityChangeDialog();
        }
    }
}
