/*
 * Runs the ride ticket screen that shows a QR code and works with a Bluetooth service. Once the
 * user is logged in and storage permissions pass, it binds to BlueToothService, passing the city,
 * QR path, mobile number and pay type. On connection it registers itself for the service's eight
 * callback types and asks the binder to check device support. From then on the service drives the
 * UI through callbacks: device and Bluetooth states raise dialogs or ask to enable Bluetooth,
 * getQrCode fetches QR data and hands it back to the binder, and showQrCode draws the returned
 * image. The flags permissionDenied and bluetoothEnableCancelled keep a declined prompt from
 * returning until the user taps the scan image, and hiding the fragment unbinds and drops the
 * binder.
 */
package com.app.nanjing.metro.launcher.activity.ticket.shanghai;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.Html;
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
import com.app.nanjing.metro.launcher.activity.ticket.CityCode;
import com.app.nanjing.metro.launcher.base.BaseFragment;
import com.app.nanjing.metro.launcher.server.DataService;
import com.app.nanjing.metro.launcher.server.RpcObserver;
import com.app.nanjing.metro.launcher.server.model.ConnectCityUserStatusResponse;
import com.app.nanjing.metro.launcher.server.model.ConnectQrCodeRsp;
import com.app.nanjing.metro.launcher.server.model.QrModel;
import com.app.nanjing.metro.launcher.util.Constant;
import com.app.nanjing.metro.launcher.util.JsonUtil;
import com.app.nanjing.metro.launcher.util.PermissionRequesUtil;
import com.app.nanjing.metro.launcher.util.ScreenUtils;
import com.app.nanjing.metro.launcher.widget.dialog.IOSAlertDialog;
import com.app.nanjing.metro.launcher.widget.imagePicker.util.BitmapUtil;
import com.zenvono.library.baen.MetroQrCodeInfo;
import com.zenvono.library.service.BlueToothService;
import com.zenvono.library.service.BlueToothService.MyBinder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ShangHaiTicketFragment extends BaseFragment implements BlueToothService.OnZenvoNoGetQrCodeListener,
        BlueToothService.OnServiceBlueToothAdvertiseStateChangeListener, BlueToothService.OnServiceBlueToothQrCodeVisibleChangeListener, BlueToothService.OnServiceBlueToothShowQrCodeListener, BlueToothService.OnServiceBlueToothStateChangeListener,
        BlueToothService.OnServiceBlueToothTaskListener, BlueToothService.OnServiceBlueToothValidateErrorListener, BlueToothService.OnServiceCheckDeviceListener {

    @BindView(R.id.ticket_iv_bg)
    ImageView ticket_iv_bg;
    @BindView(R.id.ticket_ly_bg)
    FrameLayout ticket_ly_bg;
    @BindView(R.id.ivScan)
    ImageView ivScan;
    @BindView(R.id.tvScanTips)
    TextView tvScanTips;
    @BindView(R.id.tvScanTitle)
    TextView tvScanTitle;
    @BindView(R.id.layScan)
    LinearLayout layScan;
    @BindView(R.id.layOpen)
    LinearLayout layOpen;
    @BindView(R.id.ivSwitch)
    ImageView ivSwitch;

    /**
     * Set up in initView, used for the door-open pattern in OpenDoorSuccess and cancelled in
     * onDestroy.
     */
    private Vibrator vibrator;

    /**
     * Created on the first successful status query and then reused, so later queries only refresh
     * its city list.
     */
    private CityChangeDialog cityChangeDialog;

    /**
     * Shared Bluetooth prompt built once in initView. It is shown when Bluetooth goes off (state
     * 3) or when the enable request is cancelled, and dismissed on Bluetooth state 1 or
     * device-check state 0.
     */
    private IOSAlertDialog alertDialog;
    /**
     * Set when the user cancels the system Bluetooth-enable request. While it is true,
     * OnCheckDevice state 3 does not ask again. It is cleared by RESULT_OK or by tapping the scan
     * image while no device is connected.
     */
    private boolean bluetoothEnableCancelled;
    /**
     * Set when storage permissions are denied. While it is true, onFragmentShow skips the whole
     * Bluetooth setup, so the permission request is not repeated on every show.
     */
    private boolean permissionDenied;

    private MyBinder binder;
    private BlueToothService bluetoothService;
    private final int deviceType = 1;
    /**
     * Sent to the service as the "city" extra, and also the root of qrCodePath.
     */
    private final String cityCode = "njsystemsubw";
    /**
     * Relative folder for QR files: the city code followed by the platform separator, so on
     * Android it ends in a slash.
     */
    private final String qrCodePath = cityCode + File.separator;
    /**
     * Sent to the service as the "pay_type" extra when binding.
     */
    private int payType = 1;
    private final int initialMode = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_ticket;
    }

    @Override
    public void initView() {
        // The message is set once here, so every later show or dismiss reuses the same Bluetooth
        // prompt.
        alertDialog = new IOSAlertDialog(activity).build();
        alertDialog.setMessage(getString(R.string.bluetooth_own_bac_tips));
        vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        tvScanTitle.setText(getString(R.string.Myticket));
        tvScanTips.setText(Html.fromHtml(activity.getResources().getString(R.string.ticket_tips)));
        int height = ScreenUtils.getScreenWidth(activity) * 2 / 3;
        // Clearing FLAG_SECURE on the host window means its content is not blocked from
        // screenshots or screen capture.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        FrameLayout.LayoutParams scanLp = (FrameLayout.LayoutParams) layScan.getLayoutParams();
        FrameLayout.LayoutParams openLp = (FrameLayout.LayoutParams) layOpen.getLayoutParams();
        scanLp.height = height;
        openLp.height = height;
        layScan.setLayoutParams(scanLp);
        layOpen.setLayoutParams(openLp);
        ivSwitch.setImageResource(R.drawable.qrcode);
        // The cast truncates the value, so 0.4 × 721 = 288.4 becomes 288.
        ivScan.setMaxHeight((int) (height * 0.4));
        ivScan.setMaxWidth((int) (height * 0.4));
    }

    @Override
    public void initData() {

    }

    @OnClick({R.id.layCityChange, R.id.ivScan, R.id.layTransaction, R.id.layProtocol})
    void onClick(View view) {
        int id = view.getId();
        if (id == R.id.layCityChange) {
            queryUserStatus();
        } else if (id == R.id.ivScan) {
            if (!BlueToothService.deviceConnected) {
                // Both suppression flags are cleared before onResume, so prompts that were
                // declined earlier can appear again.
                permissionDenied = false;
                bluetoothEnableCancelled = false;
                onResume();
            }
        } else if (id == R.id.layTransaction) {
            openActivity(TransactionDetailsActivity.class);
        } else if (id == R.id.layProtocol) {
            Bundle bundle = new Bundle();
            // H5Activity receives the page address under the key "url".
            bundle.putString("url", Constant.tertiaryUrl);
            openActivity(H5Activity.class, bundle);
        }
    }

    @Override
    protected void onFragmentShow() {
        super.onFragmentShow();
        if (isLogin()) {
            //region 动态权限处理
            if (!permissionDenied
                    && PermissionRequesUtil.checkPermissions(activity, 0, new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            })
                    ) {
                permissionDenied = false;
                setScreenBrightness(true);
                // Below Lollipop the Bluetooth path is not attempted at all, and the "too low"
                // dialog is shown instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // A held binder means the connection is still live, so only the device check
                    // is repeated. Otherwise binding with BIND_AUTO_CREATE creates the service if
                    // needed, and onServiceConnected completes the setup.
                    if (BlueToothService.serviceRunning && binder != null) {
                        if (binder != null) binder.checkDeviceSupport();
                    } else {
                        Intent startIntent = new Intent(activity, BlueToothService.class);
                        startIntent.putExtra("city", cityCode);
                        startIntent.putExtra("qrcode_path", qrCodePath);
                        startIntent.putExtra("user_mobile", getUserInfo().user_mobile);
                        startIntent.putExtra("pay_type", payType);
                        activity.bindService(startIntent, serviceConnection, Context.BIND_AUTO_CREATE);
                    }
                } else {
                    showSingleButtonDialog(getString(R.string.Brand_too_low));
                }
            }
            //endregion
        }
    }

    @Override
    protected void onFragmentHide() {
        super.onFragmentHide();
        permissionDenied = false;
        if (BlueToothService.serviceRunning) {
            activity.unbindService(serviceConnection);
            binder = null;
            bluetoothService = null;
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms, boolean isAllGranted) {
        // Only request code 0, the one used in onFragmentShow, is handled; a partial grant leaves
        // the flag unchanged.
        if (requestCode == 0 && isAllGranted) {
            permissionDenied = false;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms, boolean isAllDenied) {
        if (requestCode == 0) {
            permissionDenied = true;
            showSingleButtonDialog(getString(R.string.Permissions));
        }
    }

    // 查询用户城市状态
    public void queryUserStatus() {
        DataService.getInstance().getConnectCityUserStatus(new RpcObserver<ConnectCityUserStatusResponse>(activity, true) {
            @Override
            protected void onSuccess(ConnectCityUserStatusResponse result) {
                if (cityChangeDialog == null) {
                    cityChangeDialog = new CityChangeDialog(ShangHaiTicketFragment.this.activity, result.data);
                }
                if (!cityChangeDialog.isShowing()) {
                    cityChangeDialog.show();
                }
                cityChangeDialog.setCities(result.data);
            }
        });
    }

    @Override
    public void onDestroy() {
        vibrator.cancel();
        super.onDestroy();
    }

    @Override
    public void getQrCode(int appliedTaskCode) {
        DataService.getInstance().getConnectQrCode("aliPay", CityCode.CityCodeSh.getCityCode(), new RpcObserver<ConnectQrCodeRsp>(activity, true) {
            @Override
            protected void onSuccess(ConnectQrCodeRsp result) {
                if (!TextUtils.isEmpty(result.data)) {
                    QrModel qrModel = JsonUtil.fromJson(result.data, QrModel.class);
                    MetroQrCodeInfo qrCodeInfo = new MetroQrCodeInfo();
                    // The address is the mobile number with the character 0 appended, so "12345"
                    // becomes "123450".
                    qrCodeInfo.setBluetoothAddress(qrModel.getMobile() + "0");
                    qrCodeInfo.setCardMac(qrModel.getChannelMac());
                    qrCodeInfo.setProcessDataMac(qrModel.getDataMac());
                    qrCodeInfo.setCardType(qrModel.getCardType());
                    qrCodeInfo.setCertCode(qrModel.getAccountCertCode());
                    // The refresh interval must be a decimal integer string; otherwise parseInt
                    // throws a NumberFormatException.
                    qrCodeInfo.setQrInterval(Integer.parseInt(qrModel.getRefreshInterval()));
                    qrCodeInfo.setFactor(qrModel.getFactor());
                    qrCodeInfo.setLocation("ffff");
                    qrCodeInfo.setOperatorOS((byte) 0);
                    qrCodeInfo.setProcessKey(qrModel.getProcessKey());
                    qrCodeInfo.setUserToken(qrModel.getAccountToken());
                    // The binder can be null if the fragment was hidden and unbound before the
                    // response arrived.
                    if (binder != null) {
                        binder.handleQrCodeInfo(qrCodeInfo);
                    }
                }
            }

            @Override
            protected void showErrorMessage(String code, String errorMessage) {
                // On failure the binder still gets a call, with null, before the error toast is
                // shown.
                if (binder != null) {
                    binder.handleQrCodeInfo(null);
                }
                showToastOnUi(errorMessage);
            }
        });
    }

    @Override
    public void OnBlueToothAdvertiseStateChange(int state) {
        switch (state) {
            case 5:
                showSingleButtonDialog(getString(R.string.bluetooth_ble_unsupport));
                break;
            case 7:
                showSingleButtonDialog(getString(R.string.bluetooth_ble_unsupport));
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            switch (resultCode) {
                case Activity.RESULT_CANCELED:
                    bluetoothEnableCancelled = true;
                    OnBlueToothQrCodeShowDefault();
                    if (!alertDialog.isShowing()) {
                        alertDialog.show();
                    }
                    break;
                case Activity.RESULT_OK:
                    bluetoothEnableCancelled = false;
                    break;
                default:
                    break;
            }
        }
        if (requestCode == 1002) {
            queryUserStatus();
        }
    }

    /**
     * The listeners are registered before checkDeviceSupport runs, so the check's result reaches
     * OnCheckDevice. The cast to MyBinder only works when the service runs in the same process.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            bluetoothService = ((MyBinder) service).getService();
            bluetoothService.setOnServiceCheckDeviceListener(ShangHaiTicketFragment.this);
            bluetoothService.setOnServiceBlueToothStateChangeListener(ShangHaiTicketFragment.this);
            bluetoothService.setOnServiceBlueToothAdvertiseStateChangeListener(ShangHaiTicketFragment.this);
            bluetoothService.setOnServiceBlueToothQrCodeVisibleChangeListener(ShangHaiTicketFragment.this);
            bluetoothService.setOnServiceBlueToothShowQrCodeListener(ShangHaiTicketFragment.this);
            bluetoothService.setOnServiceBlueToothValidateErrorListener(ShangHaiTicketFragment.this);
            bluetoothService.setOnZenvoNoGetQrCodeListener(ShangHaiTicketFragment.this);
            bluetoothService.setOnServiceBlueToothTaskListener(ShangHaiTicketFragment.this);
            binder = (MyBinder) service;
            binder.checkDeviceSupport();
        }
    };

    @Override
    public void OnBlueToothQrCodeVisible() {
        // Views are null-checked because service callbacks can arrive after unbind has cleared the
        // bound fields.
        if (ivScan != null) {
            ivScan.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void OnBlueToothQrCodeInVisible() {
        if (ivScan != null) {
            ivScan.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void OnBlueToothQrCodeShowDefault() {
        if (ivScan != null) {
            // Puts back the open_door placeholder in place of a QR code.
            ivScan.setImageResource(R.drawable.open_door);
        }
    }

    @Override
    public void showQrCode(byte[] qrCodeBytes, int flag) {
        // new Handler() binds to the calling thread's Looper, so the delayed runnable runs on that
        // same thread.
        Handler handler = new Handler();
        Runnable runnable = () -> {
            // The views are checked again because the fragment may be unbound during the 3 s
            // delay.
            if (tvScanTitle != null && tvScanTips != null) {
                tvScanTitle.setText(Html.fromHtml(activity.getResources().getString(R.string.Myticket)));
                tvScanTitle.setTextColor(activity.getResources().getColor(R.color.white));
                tvScanTips.setText(Html.fromHtml(activity.getResources().getString(R.string.ticket_tips)));
            }
        };
        switch (flag) {
            case 0:
                tvScanTitle.setText(Html.fromHtml(activity.getResources().getString(R.string.Myticket)));
                tvScanTitle.setTextColor(activity.getResources().getColor(R.color.white));
                tvScanTips.setText(Html.fromHtml(activity.getResources().getString(R.string.ticket_tips)));
                break;
            case 1:
                tvScanTitle.setText(Html.fromHtml(activity.getResources().getString(R.string.ticket_toOpen)));
                tvScanTitle.setTextColor(activity.getResources().getColor(R.color.yellow));
                tvScanTips.setText(Html.fromHtml(activity.getResources().getString(R.string.ticket_resetOpen)));
                handler.removeCallbacks(runnable);
                break;
            case 2:
                tvScanTitle.setText(Html.fromHtml(activity.getResources().getString(R.string.ticket_bal_toOpen)));
                tvScanTitle.setTextColor(activity.getResources().getColor(R.color.yellow));
                tvScanTips.setText(Html.fromHtml(activity.getResources().getString(R.string.ticket_bal_resetOpen)));
                // 3 × 1000 ms gives a delay of 3 seconds before the normal caption returns.
                handler.postDelayed(runnable, 3 * 1000);
                break;
            default:
                break;
        }
        if (ivScan != null) {
            // The whole byte array is decoded as one bitmap and scaled to 800 × 800 pixels before
            // it is shown.
            ivScan.setImageBitmap(BitmapUtil.scaleBitmap(BitmapFactory.decodeByteArray(qrCodeBytes, 0, qrCodeBytes.length), 800, 800));
        }
    }

    @Override
    public void createQrCodeError() {
        showSingleButtonDialog(getString(R.string.create_qrccode_error));
    }

    @Override
    public void OnBlueToothStateChange(int state) {
        switch (state) {
            case 1:
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                break;
            case 3:
                if (alertDialog != null && !alertDialog.isShowing()) {
                    alertDialog.show();
                }
                break;
            case 2:
                showSingleButtonDialog(getString(R.string.bluetooth_connecting));
                break;
            default:
                break;
        }
    }

    @Override
    public void OnBlueToothTaskFail(int errorCode) {
        switch (errorCode) {
            default:
                break;
        }
    }

    @Override
    public void OpenDoorSuccess(String stationCode, String stationName, int lineNum, String inOutType, String tradeNo, int type, boolean isBomTrade, Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        showMessageDialog(type == 1 ? getString(R.string.bluetoothjiaoyi_odrr_in) : getString(R.string.bluetoothjiaoyi_odrr_in_f),
                getString(R.string.open_door_station) + stationCode + (isBomTrade ? "(BOM\u8865)" : "") + "\n" + formatter.format(date));
        if (vibrator.hasVibrator()) {
            // With repeat -1 the pattern plays once: a 100 ms wait, 400 ms of vibration, a 100 ms
            // pause and another 400 ms, 1000 ms in total.
            vibrator.vibrate(new long[]{100, 400, 100, 400}, -1);
        }
    }

    @Override
    public void phoneTimeValidateError() {
        IOSAlertDialog alertDialog = new IOSAlertDialog(activity).build();
        alertDialog.setMessage(getString(R.string.phone_time_error));
        alertDialog.setPositiveButton(getString(R.string.go_to_set), v -> {
            Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
            startActivity(intent);
        });
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    @Override
    public void OnCheckDevice(int state) {
        switch (state) {
            case 0:
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                break;
            case 1:
                showSingleButtonDialog(getString(R.string.Brand_too_low));
                break;
            case 2:
                showSingleButtonDialog(getString(R.string.phone_unknown));
                break;
            case 3:
                if (!bluetoothEnableCancelled) {
                    startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1);
                    bluetoothEnableCancelled = false;
                }
                break;
            case 4:
                showSingleButtonDialog(getString(R.string.phone_unknown));
                break;
            case 5:
                showSingleButtonDialog(getString(R.string.phone_unknown));
                break;
            case 6:
                IOSAlertDialog dialog = new IOSAlertDialog(activity).build();
                dialog.setMessage(getString(R.string.nfc_disable));
                dialog.setPositiveButton(getString(R.string.go_to_set), v -> activity.startActivity(new Intent(Settings.ACTION_NFC_SETTINGS)));
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                break;
            default:
                break;

        }
    }


}
