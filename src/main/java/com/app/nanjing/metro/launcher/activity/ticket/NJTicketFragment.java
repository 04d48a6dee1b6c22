/*
 * Shows the bus ticket panel, which is either an action button (log in, certify, open the card) or
 * a live QR code, chosen in refreshTicketView from login state, certification status and the
 * openBusCard flag. showQrCode displays a code and starts two timers in TimeCountInsideUtil: one
 * requests a new code every refreshSeconds, and the other adds one to the shared tickCount each
 * second. A tap on the code or an automatic refresh fetches a new code only when tickCount exceeds
 * countLimit, or when no limit has been set yet, and then resets tickCount to 1. The paused flag
 * is set on hide and cleared on show, and it gates both the automatic request and the timer
 * callback. A local token-invalid broadcast clears the QR presenter's authorisation.
 */
package com.app.nanjing.metro.launcher.activity.ticket;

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
import com.app.nanjing.metro.launcher.activity.login.LoginActivity;
import com.app.nanjing.metro.launcher.activity.mine.TransactionDetailsActivity;
import com.app.nanjing.metro.launcher.activity.mine.UserChooseCertifyActivity;
import com.app.nanjing.metro.launcher.base.BaseFragment;
import com.app.nanjing.metro.launcher.server.DataService;
import com.app.nanjing.metro.launcher.server.RpcObserver;
import com.app.nanjing.metro.launcher.server.model.ConnectCityUserStatusResponse;
import com.app.nanjing.metro.launcher.server.model.userInfoModel;
import com.app.nanjing.metro.launcher.sp.UserInfoSP;
import com.app.nanjing.metro.launcher.util.Constant;
import com.app.nanjing.metro.launcher.util.JsonUtil;
import com.app.nanjing.metro.launcher.util.ScreenUtils;
import com.app.nanjing.metro.launcher.util.StringUtils;
import com.app.nanjing.metro.launcher.widget.imagePicker.util.BitmapUtil;

public class NJTicketFragment extends BaseFragment {

    @BindView(R.id.ticket_iv_bg)
    ImageView ticket_iv_bg;
    @BindView(R.id.ticket_ly_bg)
    FrameLayout ticket_ly_bg;
    @BindView(R.id.lay_scan)
    LinearLayout layScan;
    @BindView(R.id.lay_open)
    LinearLayout layOpen;
    @BindView(R.id.btn_do_action)
    TextView btnDoAction;
    @BindView(R.id.iv_scan)
    ImageView ivScan;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_tips)
    TextView tvTips;
    @BindView(R.id.iv_switch)
    ImageView ivSwitch;
    @BindView(R.id.iv_open)
    ImageView ivOpen;
    /**
     * Created on the first refreshTicketView that finds the bus card open, and kept after that.
     */
    private BusGenQrCodePresenter qrPresenter;
    /**
     * Created on the first action-button tap by a certified, logged-in user. onBusCardOpened sets
     * it back to null, so the next tap builds a fresh one.
     */
    private BusGenOpenPresenter openPresenter;
    /**
     * Passed to both presenters as their fragment; set in initView and cleared in onDetach.
     */
    private NJTicketFragment activeFragment;

    /**
     * Set from outside through setForceRefresh and handed to openPresenter.onVisibilityChanged
     * each time the fragment is shown.
     */
    private boolean forceRefresh;
    /**
     * True between onFragmentHide and the next onFragmentShow, which stops automatic QR requests.
     */
    private boolean paused;
    private TokenInvalidReceiver tokenReceiver;
    /**
     * Shown once as a toast on the next onFragmentShow, then set to empty so later shows stay
     * silent.
     */
    private String pendingAction;
    private CityChangeDialog cityDialog;
    /**
     * Minimum tickCount to pass before another QR request, taken from showQrCode; -1 means no
     * limit yet. Example: with countLimit 5, tickCount goes 1, 2, … once a second, so it reaches 6
     * (> 5) about five seconds after the last request.
     */
    private int countLimit = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ticket;
    }

    /**
     * The receiver registered here is unregistered in onDestroy.
     */
    @Override
    public void initView() {
        activeFragment = this;
        adjustScanLayout();
        ivSwitch.setImageResource(R.mipmap.ic_booking);

        tokenReceiver = new TokenInvalidReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.alipay.android.phone.inside.LOGIN_TOKEN_INVALID");
        // Only broadcasts sent through LocalBroadcastManager in this process reach this receiver.
        LocalBroadcastManager.getInstance(activity).registerReceiver(tokenReceiver, filter);

        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void initData() {
    }

    @OnClick({R.id.ll_switch, R.id.btn_do_action, R.id.iv_scan, R.id.ll_transaction, R.id.ll_help})
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_switch:
                // The switch button asks the server for connect-city status and shows the city
                // dialog.
                queryCityStatus();
                break;
            case R.id.iv_scan: {
                // Manual refresh is allowed only once the tick count has passed the limit
                if (TimeCountInsideUtil.tickCount > countLimit || countLimit == -1) {
                    qrPresenter.resume();
                    // Resetting to 1 restarts the wait, so the next manual refresh again needs
                    // more than countLimit seconds.
                    TimeCountInsideUtil.tickCount = 1;
                }
                break;
            }
            case R.id.ll_transaction:
                openActivity(TransactionDetailsActivity.class);
                break;
            case R.id.ll_help: {
                Bundle bundle = new Bundle();
                bundle.putString("url", Constant.tertiaryUrl);
                openActivity(H5Activity.class, bundle);
                break;
            }
            case R.id.btn_do_action:
                if (isLogin()) {
                    // Status "0" sends the user to certification first. refreshTicketView uses the
                    // same test to show the update prompt.
                    if (StringUtils.equals("0", getUserInfo().user_cert_status)) {
                        openActivity(UserChooseCertifyActivity.class);
                    } else {
                        if (openPresenter == null) {
                            openPresenter = new BusGenOpenPresenter(activeFragment);
                        }
                        openPresenter.fetchAccessToken();
                    }
                } else {
                    openActivity(LoginActivity.class);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onFragmentHide() {
        super.onFragmentHide();
        paused = true;
    }

    /**
     * Runs each time the fragment becomes visible. It reapplies window flags and brightness,
     * delivers any pending toast, notifies the open-card presenter, then rebuilds the panel.
     */
    @Override
    protected void onFragmentShow() {
        super.onFragmentShow();
        paused = false;

        // FLAG_SECURE keeps the window contents, including the QR code, out of screenshots and
        // non-secure displays.
        if (activity != null)
            activity.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE
            );

        // Full screen brightness while the QR panel shows.
        if (layScan.getVisibility() == View.VISIBLE)
            setScreenBrightness(true);
        else
            setScreenBrightness(false);

        if (!TextUtils.isEmpty(pendingAction)) {
            showToastOnUi(pendingAction);
            pendingAction = "";
        }
        // Lets the open-card presenter react to the fragment showing again, with the forceRefresh
        // value set from outside.
        if (openPresenter != null && !paused)
            openPresenter.onVisibilityChanged(forceRefresh);
        refreshTicketView();
    }

    public void queryCityStatus() {
        DataService.getInstance().getConnectCityUserStatus(new RpcObserver<ConnectCityUserStatusResponse>(activity, true) {
            @Override
            protected void onSuccess(ConnectCityUserStatusResponse rsp) {
                // The dialog is built once and then reused. Later responses only replace its
                // city list.
                if (cityDialog == null) {
                    cityDialog = new CityChangeDialog(activity, rsp.data);
                }
                if (!cityDialog.isShowing())
                    cityDialog.show();
                // Also runs right after construction, so a new dialog gets the same list twice.
                cityDialog.setCities(rsp.data);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When a result for request code 1002 comes back, the city status is fetched again so the
        // dialog shows fresh data.
        if (requestCode == 1002) {
            queryCityStatus();
        }
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    public void setPendingAction(String pendingAction) {
        this.pendingAction = pendingAction;
    }

    /**
     * Both panels get a height of two thirds of the screen width, and the QR image is capped at
     * 40% of that. Example: width 1080 gives 2*1080/3 = 720 and a cap of 288. Multiplying before
     * dividing keeps integer precision.
     */
    public void adjustScanLayout() {
        int height = 2 * ScreenUtils.getScreenWidth(activity) / 3;
        FrameLayout.LayoutParams scanLp = (FrameLayout.LayoutParams) layScan.getLayoutParams();
        FrameLayout.LayoutParams openLp = (FrameLayout.LayoutParams) layOpen.getLayoutParams();
        scanLp.height = height;
        openLp.height = height;
        layScan.setLayoutParams(scanLp);
        layOpen.setLayoutParams(openLp);
        ivScan.setMaxHeight((int) (height * 0.4));
        ivScan.setMaxWidth((int) (height * 0.4));
    }

    /**
     * Chooses one of four states in order: not logged in, logged in but uncertified, card open
     * (show QR), or card not yet open. Any exception is swallowed, which leaves the views as they
     * were when it failed.
     */
    public void refreshTicketView() {
        try {
            if (isLogin()) {
                if (StringUtils.equals("0", getUserInfo().user_cert_status)) {
                    tvTips.setVisibility(View.VISIBLE);
                    tvTips.setText(getString(R.string.bus_pass_update_status));
                    tvTitle.setText(getString(R.string.bus_card));
                    layOpen.setVisibility(View.VISIBLE);
                    layScan.setVisibility(View.INVISIBLE);
                    ivOpen.setVisibility(View.VISIBLE);
                    btnDoAction.setText(getString(R.string.bus_pass_update_open));
                } else if (StringUtils.equals("1", getUserInfo().openBusCard)) {
                    layOpen.setVisibility(View.GONE);
                    layScan.setVisibility(View.VISIBLE);
                    if (qrPresenter == null) {
                        qrPresenter = new BusGenQrCodePresenter(activeFragment);
                    }
                    // A hidden fragment never requests a code here. A visible one requests only
                    // when the rate limit allows.
                    if (!paused && (TimeCountInsideUtil.tickCount > countLimit || countLimit == -1)) {
                        qrPresenter.requestQrCode();
                        TimeCountInsideUtil.tickCount = 1;
                    }
                } else {
                    tvTips.setVisibility(View.VISIBLE);
                    tvTips.setText(getString(R.string.bus_pass_open_reminder));
                    tvTitle.setText(getString(R.string.bus_card));
                    layOpen.setVisibility(View.VISIBLE);
                    layScan.setVisibility(View.INVISIBLE);
                    btnDoAction.setText(getString(R.string.bus_pass_open));
                    ivOpen.setVisibility(View.VISIBLE);
                }
            } else {
                tvTips.setVisibility(View.VISIBLE);
                tvTitle.setText(getString(R.string.bus_card_1));
                tvTips.setText(getString(R.string.bus_card_login_reminder));
                layOpen.setVisibility(View.VISIBLE);
                layScan.setVisibility(View.INVISIBLE);
                btnDoAction.setText(getString(R.string.bus_pass_submit));
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Stores the server's countLimit, decodes the image bytes and shows them scaled to 800×800.
     * disposeAll clears the earlier timers first, so each new code restarts the refresh period
     * instead of stacking more timers.
     */
    public void showQrCode(byte[] qrCodeBytes, int refreshSeconds, int countLimit) {
        try {
            this.countLimit = countLimit;
            if (ivScan != null) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(qrCodeBytes, 0, qrCodeBytes.length);
                ivScan.setImageBitmap(BitmapUtil.scaleBitmap(bitmap, 800, 800));
                TimeCountInsideUtil.disposeAll();
                // Every refreshSeconds seconds a new code is requested, unless the fragment is hidden.
                TimeCountInsideUtil.scheduleCallback(refreshSeconds, tick -> {
                    if (!paused)
                        qrPresenter.requestQrCode();
                });
                // The one-second counter that the rate-limit checks in onClick and
                // refreshTicketView read.
                TimeCountInsideUtil.scheduleCallback(1, tick -> TimeCountInsideUtil.tickCount++);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Stops every shared timer and removes the receiver registered in initView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        TimeCountInsideUtil.disposeAll();
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(tokenReceiver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activeFragment = null;
    }

    /**
     * Swaps the title, tips and QR image for error content; any failure is swallowed.
     */
    public void showScanError() {
        try {
            tvTitle.setText(getString(R.string.scan_error_happen));
            tvTips.setText(getString(R.string.single_ride));
            ivScan.setImageResource(R.mipmap.ic_scan_error);
        } catch (Exception ignored) {
        }
    }

    /**
     * Marks the card as open in the stored user info (JSON), drops the open-card presenter, and
     * redraws so the QR branch runs.
     */
    public void onBusCardOpened() {
        userInfoModel userInfo = getUserInfo();
        userInfo.openBusCard = "1";
        UserInfoSP.getInstance().setUserInfo(JsonUtil.toJson(userInfo));
        openPresenter = null;
        refreshTicketView();
    }

    /**
     * Debounce flag for TokenInvalidReceiver; it stays true for 10 seconds after a broadcast is
     * handled.
     */
    boolean receiverBusy;

    class TokenInvalidReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Repeated broadcasts within 10 seconds are ignored
            if (!receiverBusy) {
                receiverBusy = true;
                // qrPresenter is null until the QR panel has been shown, so it is skipped
                // before then.
                if (qrPresenter != null)
                    qrPresenter.clearAuth();
                // LocalBroadcastManager delivers on the main thread, so this Handler posts the
                // reset back to the main looper.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        receiverBusy = false;
                    }
                }, 10000L);
            }
        }
    }
}
