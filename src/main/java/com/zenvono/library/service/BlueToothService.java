/*
 * Runs a bound Android service that keeps a QR code ready for a gate, either reloaded from
 * encrypted local files or fetched over the network, and shows it through listener callbacks. The
 * same code is offered to the gate over Bluetooth LE, using a GATT server plus advertising. When
 * Bluetooth reaches STATE_ON the receiver calls checkDeviceSupport, which ends in loadLocalQrCode.
 * That either shows the cached code or calls requestQrCode, whose result passes through
 * handleQrCodeInfo. showQrCode2 starts the GATT server; onServiceAdded then schedules advertising,
 * and a refresh timer revalidates the code. Gate writes go through an auth request, a 60-byte
 * write-back and sendVerifyResult, which updates, saves and redraws the code. Listeners are
 * invoked without null checks, so every listener a path uses must be set before that path runs.
 */
package com.zenvono.library.service;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.zenvono.library.MetroQrCodeOperator;
import com.zenvono.library.http.HttpRequestManager;
import com.zenvono.library.baen.MetroQrCodeInfo;
import com.zenvono.library.exception.MetroQrCodeException;
import com.zenvono.library.exception.MetroQrCodeExcetpionType;
import com.zenvono.library.log.LogUtil;
import com.zenvono.library.log.MpassMonitorUtil;
import com.zenvono.library.util.AesHelper;
import com.zenvono.library.util.FileUtil;
import com.zenvono.library.util.FlagConstants;
import com.zenvono.library.util.HexUtil;
import com.zenvono.library.util.Md5Util;
import com.zenvono.library.util.NetworkUtil2;
import com.zenvono.library.util.QrCodeUtil;
import com.zenvono.library.util.ServiceMethodNames;
import com.zenvono.library.util.SharedPrefsUtil;
import com.zenvono.library.util.StationData;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The service keeps its per-user settings in instance fields, and some in public statics, once
 * onBind has run. All Bluetooth LE state lives in the MyBinder instance created in onCreate. Most
 * work is posted to the main looper, so the state flags are mostly changed on one thread. The
 * exceptions are the Timer tasks, which only read deviceConnected and serviceRunning before they
 * post.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class BlueToothService extends Service {

    private static final String CLASS_TAG = "BlueToothService";

    /**
     * Created once in onCreate and returned from every onBind. The receiver, the disconnect
     * runnable and onDestroy all reach the BLE state through this reference, so it must exist
     * before any Bluetooth broadcast arrives.
     */
    private MyBinder binder;
    //---------后台监听接口----------------
    private OnServiceCheckDeviceListener checkDeviceListener;
    /**
     * Called with 1 when the adapter reaches STATE_ON, 3 on STATE_OFF and 2 on
     * BluetoothAdapter.ERROR.
     */
    private OnServiceBlueToothStateChangeListener stateListener;
    /**
     * Gets 1 when advertising starts, and also when the start fails with
     * ADVERTISE_FAILED_DATA_TOO_LARGE. It gets 2 to 5 for the other listed start failures, and 7
     * when the GATT service cannot be added or setupGattServer throws.
     */
    private OnServiceBlueToothAdvertiseStateChangeListener advertiseStateListener;
    private OnServiceBlueToothQrCodeVisibleChangeListener qrVisibleListener;
    /**
     * OnBlueToothTaskFail types used here: 1 when building or sending the auth reply throws, 2
     * when that notify returns false, 3 when the write-back result byte equals
     * FlagConstants.FLAG_DEFAULT, and 4 when a reply notify fails.
     */
    private OnServiceBlueToothTaskListener taskListener;
    private OnServiceBlueToothGetQrCodeErrorListener getQrCodeErrorListener;
    private OnServiceBlueToothShowQrCodeListener showQrCodeListener;
    private OnServiceBlueToothValidateErrorListener validateErrorListener;
    private OnServiceBlueToothLoadingShowChangeListener loadingListener;
    private OnServiceBlueToothMaglevCheckListener maglevCheckListener;
    public interface OnServiceBlueToothMaglevCheckListener {
        void MaglevCheckMoney();
    }
    public interface OnServiceBlueToothValidateErrorListener {
        void phoneTimeValidateError();
    }
    public interface OnServiceBlueToothShowQrCodeListener {
        void showQrCode(byte[] QRCodeImage, int qrStatus);

        void createQrCodeError();
    }
    public interface OnServiceBlueToothLoadingShowChangeListener {
        void onGetQrCodeLoaingShow();

        void onGetQrCodeLoaingDismiss();
    }
    public interface OnServiceBlueToothGetQrCodeErrorListener {
        void OnBlueToothQrGetCodeError(String failMessage);
    }
    public interface OnServiceBlueToothQrCodeVisibleChangeListener {
        void OnBlueToothQrCodeVisible();

        void OnBlueToothQrCodeInVisible();

        void OnBlueToothQrCodeShowDefault();
    }
    public interface OnServiceCheckDeviceListener {
        void OnCheckDevice(int checkCode);
    }
    /**
     * When this listener is set, requestQrCode hands the request to it instead of sending the HTTP
     * request. The flag is 1 from load and refresh failures, and 2 after an exit write-back while
     * a network is available.
     */
    public interface OnZenvoNoGetQrCodeListener {
        void getQrCode(int flag);
    }
    public interface OnServiceBlueToothTaskListener {
        void OnBlueToothTaskFail(int type);

        void OpenDoorSuccess(String stationName, String cardTypeName, int lineType, String stationNo, String stationSeq, int inoutflag, boolean isSupport, Date receiveTime);
    }
    public interface OnServiceBlueToothAdvertiseStateChangeListener {
        void OnBlueToothAdvertiseStateChange(int state);
    }
    public interface OnServiceBlueToothStateChangeListener {
        void OnBlueToothStateChange(int state);
    }
    public void setOnServiceCheckDeviceListener(OnServiceCheckDeviceListener l) {
        this.checkDeviceListener = l;
    }
    public void setOnServiceBlueToothStateChangeListener(OnServiceBlueToothStateChangeListener l) {
        this.stateListener = l;
    }
    public void setOnServiceBlueToothAdvertiseStateChangeListener(OnServiceBlueToothAdvertiseStateChangeListener l) {
        this.advertiseStateListener = l;
    }
    public void setOnServiceBlueToothQrCodeVisibleChangeListener(OnServiceBlueToothQrCodeVisibleChangeListener l) {
        this.qrVisibleListener = l;
    }
    public void setOnServiceBlueToothTaskListener(OnServiceBlueToothTaskListener l) {
        this.taskListener = l;
    }
    public void setOnServiceBlueToothGetQrCodeErrorListener(OnServiceBlueToothGetQrCodeErrorListener l) {
        this.getQrCodeErrorListener = l;
    }
    public void setOnServiceBlueToothShowQrCodeListener(OnServiceBlueToothShowQrCodeListener l) {
        this.showQrCodeListener = l;
    }
    public void setOnServiceBlueToothValidateErrorListener(OnServiceBlueToothValidateErrorListener l) {
        this.validateErrorListener = l;
    }
    public void setOnServiceBlueToothLoadingShowChangeListener(OnServiceBlueToothLoadingShowChangeListener l) {
        this.loadingListener = l;
    }
    public void setOnServiceBlueToothMaglevCheckListener(OnServiceBlueToothMaglevCheckListener l) {
        this.maglevCheckListener = l;
    }
    //刷新二维码接口
    private OnZenvoNoGetQrCodeListener qrCodeListener;

    public void setOnZenvoNoGetQrCodeListener(OnZenvoNoGetQrCodeListener l) {
        this.qrCodeListener = l;
    }

    /**
     * Chooses between the delegated request and the built-in HTTP path in requestQrCode and
     * sendVerifyResult.
     */
    private boolean hasQrCodeListener() {
        return qrCodeListener != null;
    }
    //---------end----------------

    private static volatile BlueToothService instance;
    /**
     * Set from the "city" extra in onBind. Because onBind calls equals on it, the extra must be
     * present.
     */
    public static String cityCode;    //接入城市码

    /**
     * True from onBind until onDestroy. Delayed runnables and timer tasks check it so they do not
     * call listeners after the service is torn down.
     */
    public static boolean serviceRunning = false;    //后台服务是否正在运行
    /**
     * ---------生码------
     */
    private String qrCodePath;               //二维码文件存储目录

    /**
     * The service, write and notify UUID strings are parsed with UUID.fromString by
     * setupGattServer, onServiceAdded, the write handler and sendVerifyResult. They must hold
     * valid UUID text before the GATT server is set up, or fromString throws
     * IllegalArgumentException.
     */
    private static String serviceUuid = "";
    private static String writeCharUuid = "";
    private static String notifyCharUuid = "";

    /**
     * Built on the thread that constructs the service, the main thread for a Service, and used
     * only to post and remove disconnectRunnable. onDestroy sets it to null, and the write handler
     * checks for null before posting.
     */
    private Handler mainHandler = new Handler();

    /**
     * Mapped to payChannel in onBind. The channel text becomes part of the data, key and interval
     * file names, so each pay type keeps its own cached code.
     */
    private int payType;
    private String payChannel;

    /**
     * Passed to showQrCode. It comes from the status file in loadLocalQrCode, or from inoutflag (1
     * or 2) after a successful write-back.
     */
    private int qrStatus;
    public static String userMobile;
    private String userHash;
    public static String thirdPartyUid;                //第三方用户id
    private String merchantCode;                //商户编码
    public static boolean deviceConnected = false;
    /**
     * When true, loadLocalQrCode ignores the cached code and goes to the network. A non-null
     * server result clears it, so later loads use the saved files again.
     */
    private boolean refreshFromServer;
    private String qrFilePath;           //二维码数据文件路径
    private String processKeyFilePath;        //二维码密钥文件路径
    private String refreshIntervalFilePath;      //二维码刷新间隔文件路径
    private String statusFilePath; // 记录上次生码的状态

    /**
     * When true, the code data is dumped via printDebugInfo after each build, load, refresh and
     * write-back.
     */
    private boolean debugDumpEnabled = false; //调试模式 解剖数据

    /**
     * lastRequestMillis and requestBusy form a 2000 ms debounce for requestQrCode. Example: a call
     * at t sets busy and sends, a call at t+1500 is dropped, and a call at t+2500 clears busy,
     * stamps t+2500 and sends. A call within 2000 ms of construction still sends, because busy
     * starts false.
     */
    private long lastRequestMillis = new Date().getTime();
    private boolean requestBusy = false;

    /**
     * requestStartTime to responseTime is logged as the network interval. receiveTime (the gate's
     * auth request) to sendTime (after the write-back reply) is logged with each entry or exit.
     */
    private Date requestStartTime;        //生码请求开始时间
    private Date responseTime;            //收到生码响应时间
    private Date receiveTime;             //收到闸机认证请求的时间
    private Date sendTime;                //发送32到闸机的时间

    //与闸机连接3秒后，若无挂起标志则主动断开连接
    private Runnable disconnectRunnable = new Runnable() {
        @Override
        public void run() {
            // Posted on mainHandler 3000 ms after each accepted auth request. The link is dropped
            // unless that request was the 8-byte form with its last byte set to 1, which sets
            // pendingFlag.
            if (serviceRunning && binder != null) {
                if (!binder.pendingFlag) {
                    binder.disconnectGatt();
                }
            }
        }
    };

    /**
     * Reads the caller's extras into fields and derives the per-user file paths. getExtras() must
     * be non-null, because every line here dereferences it. payChannel has to be set before the
     * paths are built, since they embed it. Nothing here starts Bluetooth work; that begins with
     * checkDeviceSupport.
     */
    @Override
    public IBinder onBind(Intent intent) {
        serviceRunning = true;
        refreshFromServer = intent.getExtras().getBoolean("isRefreshFromServer", false);
        cityCode = intent.getExtras().getString("city");
        qrCodePath = intent.getExtras().getString("qrcode_path");
        userMobile = intent.getExtras().getString("user_mobile");
        payType = intent.getExtras().getInt("pay_type", 1);

        // Missing thirdUid or merchantCode become empty strings, so the HTTP parameter map never
        // holds null values.
        thirdPartyUid = intent.getExtras().getString("thirdUid") == null?"": intent.getExtras().getString("thirdUid");
        merchantCode = intent.getExtras().getString("merchantCode") == null?"":intent.getExtras().getString("merchantCode");
        // The MD5 of the mobile number prefixes every cached file name, which keeps files of
        // different users apart. The mobile number itself is the AES key for those files.
        userHash = Md5Util.md5(userMobile);
        // For the "systemsubw" city no launch or login client events are sent. Other cities report
        // a launch and then a login using the mobile number as user id.
        if (!cityCode.equals("systemsubw")) {
            LoggerFactory.getLogContext().notifyClientEvent("ClientEvent_ClientLaunch",null);
            LoggerFactory.getLogContext().setUserId(userMobile);
            LoggerFactory.getLogContext().notifyClientEvent("userLogin",userMobile);
        }
        // 查看是否定义了支付方式
        payChannel = "";
        // An undefined pay type only logs an error and leaves payChannel as set above. The file
        // names are then built without a channel part.
        switch (payType){
            case 1:
                payChannel = "metropay";
                break;
            case 2:
                payChannel = "wechatmetropay";
                break;
            case 3:
                payChannel = "unionmetropay";
                break;
            default:
                LogUtil.error(CLASS_TAG, "错误 未定义的支付渠道");
        }
        // These names must match those saveQrCodeFiles writes through FileUtil.saveToFile(content,
        // qrCodePath, name). The status file omits payChannel, so one status is shared by all pay
        // channels of a user.
        qrFilePath = FileUtil.getExternalStoragePath() + File.separator + qrCodePath + File.separator + userHash + payChannel + "metro_qr.metro";
        processKeyFilePath = FileUtil.getExternalStoragePath() + File.separator + qrCodePath + File.separator + userHash + payChannel + "metro_processkey.metro";
        statusFilePath = FileUtil.getExternalStoragePath() + File.separator + qrCodePath + File.separator + userHash + "status.metro";
        refreshIntervalFilePath = FileUtil.getExternalStoragePath() + File.separator + qrCodePath + File.separator + userHash + payChannel + "metro_refreshInterval.metro";
        return binder;
    }

    /**
     * Tracks the created instance (onCreate to onDestroy), unlike serviceRunning, which tracks
     * binding.
     */
    public static boolean isRunning() {
        return instance != null;
    }

    /**
     * Registers the state receiver here, so a Bluetooth state change can reach binder before any
     * client has bound. The listeners it uses may still be unset at that point.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        binder = new MyBinder();
        // 注册广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(bluetoothStateReceiver, intentFilter);
    }

    /**
     * Tears down in order. First it flushes logs and unregisters the receiver. Then it cancels
     * refresh timers and stops advertising. Then it drops and closes the GATT service and server,
     * and removes any pending disconnect. Finally it clears the static flags. Exceptions inside
     * the try are ignored so the flags are still reset.
     */
    @Override
    public void onDestroy() {
        LogUtil.info2(CLASS_TAG, "BlueToothService onDestroy");
        MpassMonitorUtil.flushLogs();
        //注销广播
        if (bluetoothStateReceiver != null) {
            unregisterReceiver(bluetoothStateReceiver);
        }

        try {
            if (binder != null){
                binder.cancelRefreshTimers();
                binder.stopAdvertising2();
                // Setting gattService to null makes the next setupGattServer build a fresh service
                // object. The characteristic objects held in binder are kept.
                if (binder.gattService != null) {
                    binder.gattService = null;
                }
                if (binder.gattServer != null) {
                    binder.gattServer.clearServices();
                    binder.gattServer.close();
                    binder.gattServer = null;
                }
            }else{
                LogUtil.error(CLASS_TAG,"");
            }

            if (mainHandler != null && disconnectRunnable != null) {
                mainHandler.removeCallbacks(disconnectRunnable);
            }
        } catch (Exception e) {
        }

        // With mainHandler null, a write arriving after teardown skips posting disconnectRunnable.
        mainHandler = null;
        instance = null;
        serviceRunning = false;
        deviceConnected = false;
        super.onDestroy();
    }

    /**
     * 蓝牙状态监听接收器
     */
    private BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter registered in onCreate holds only ACTION_STATE_CHANGED, so that is the
            // only action handled.
            switch (intent.getAction()) {
                // 蓝牙状态改变了
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // A missing EXTRA_STATE reads as 0, which matches none of the cases below and
                    // is ignored.
                    switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)) {
                        case BluetoothAdapter.STATE_TURNING_ON:
                            // 正在打开蓝牙
                            break;
                        case BluetoothAdapter.STATE_ON:
                            // 蓝牙打开成功
                            LogUtil.info2(CLASS_TAG, "蓝牙打开成功");
                            // Reports 1 first, then reruns the support checks. When they pass, the
                            // code is loaded or requested and advertising is set up again.
                            stateListener.OnBlueToothStateChange(1);
                            // 蓝牙打开后，需要初始化服务
                            binder.checkDeviceSupport();
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            // 正在关闭蓝牙
                            break;
                        case BluetoothAdapter.STATE_OFF:
                            // 蓝牙关闭成功
                            LogUtil.info2(CLASS_TAG, "蓝牙关闭成功");
                            // Shows the default view and discards the GATT service and server, so
                            // the next STATE_ON builds them anew. With the adapter off,
                            // stopAdvertising2 only clears the auth flag and cancels the advertise
                            // timers. The refresh timer keeps running, but refreshQrCode does
                            // nothing while Bluetooth is off.
                            qrVisibleListener.OnBlueToothQrCodeShowDefault();
                            if (binder.gattService != null) {
                                binder.gattService = null;
                            }
                            if (binder.gattServer != null) {
                                binder.gattServer.clearServices();
                                binder.gattServer.close();
                                binder.gattServer = null;
                            }
                            binder.stopAdvertising2();
                            stateListener.OnBlueToothStateChange(3);
                            break;
                        case BluetoothAdapter.ERROR:
                            // 蓝牙打开失败
                            LogUtil.info2(CLASS_TAG, "蓝牙打开失败");
                            // The failure is logged to monitoring before the default view is shown
                            // and state 2 is reported.
                            MpassMonitorUtil.logBleTimeout(MpassMonitorUtil.ErrorCode.Error20006.getErrorCode());
                            qrVisibleListener.OnBlueToothQrCodeShowDefault();
                            stateListener.OnBlueToothStateChange(2);
                            break;
                    }
                    break;
            }
        }
    };
    /**
     * 服务绑定接口类
     */
    public class MyBinder extends Binder {
        public BlueToothService getService() {
            return BlueToothService.this;
        }

        /**
         * These stay null until setupGattServer creates them lazily. They are cleared on
         * STATE_OFF, when duplicate services are found, and in onDestroy.
         */
        private BluetoothGattServer gattServer;                             //Gatt服务对象
        private BluetoothGattService gattService;
        private BluetoothGattCharacteristic readCharacteristic, writeCharacteristic;
        /**
         * The device that sent the last accepted auth request. disconnectGatt cancels the
         * connection to it.
         */
        private BluetoothDevice connectedDevice;

        /**
         * ---------安卓BLE广播部分---------
         */
        private AdvertiseSettings advertiseSettings;            //广播的配置
        private AdvertiseData advertiseData;                    //广播的具体数据
        private AdvertiseData scanResponseData;                 //扫描回应的数据
        /**
         * Timer and task are cancelled and replaced together. A cancelled java.util.Timer cannot
         * schedule again, so each scheduling creates both anew.
         */
        private Timer advertiseTimer;                                      //开启广播的定时器
        private AdvertiseTask advertiseTask;                            //开启广播的定时器任务
        private Timer refreshTimer;
        private RefreshTask refreshTask;

        //------闸机写回数据缓存----------
        private int receivedLength = 0;
        private byte[] receivedBuffer = new byte[60];
        //----------------------------------
        private boolean pendingFlag;
        /**
         * True only between a successful auth-reply notify and the end of the write-back. Non-auth
         * writes are buffered only while it is set. It is cleared on disconnect, overflow,
         * completion, disconnectGatt and stopAdvertising2.
         */
        private boolean authInProgress;
        /**
         * Filled from the write-back buffer in the write handler and read later in
         * sendVerifyResult. For command type 108 with unchanged data they keep whatever values the
         * previous transaction left.
         */
        private String startStationNo;
        private String startStationSeq;
        private String endStationNo;

        /**
         * 检查蓝牙是否打开
         */
        public boolean isBluetoothEnabled() {
            if (((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter() == null) {
                return false;
            } else {
                if (((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter().getState() == BluetoothAdapter.STATE_ON) {
                    return true;
                } else {
                    LogUtil.info2(CLASS_TAG, "");
                    return false;
                }
            }
        }

        /**
         * Takes the result of a code request. It relies on requestStartTime, which requestQrCode
         * sets before requesting. A non-null result is built into the operator's data, shown, and
         * then saved. A null result resets the view and stops advertising. On the phone-time error
         * the validate listener is called; other build errors are only logged and nothing is
         * shown.
         */
        public void handleQrCodeInfo(MetroQrCodeInfo metroQrCodeInfo) {
            responseTime = new Date();
            MpassMonitorUtil.logNetRequestInterval("success", "" + (responseTime.getTime() - requestStartTime.getTime()));
            if (metroQrCodeInfo != null) {
                // Cleared before building, so a later loadLocalQrCode uses the files saved below,
                // even if this build then fails.
                refreshFromServer = false;
                try {
                    LogUtil.info2(CLASS_TAG, "");
                    MetroQrCodeOperator.buildQrCode(metroQrCodeInfo);
                    LogUtil.info2(CLASS_TAG, "");
                    if (debugDumpEnabled) { // debug 模式 解剖
                        MetroQrCodeOperator.printDebugInfo();
                    }
                    showQrCode2();
                    // Status is passed as null, which leaves the existing status file as it is.
                    // The interval is saved as its decimal text.
                    saveQrCodeFiles(MetroQrCodeOperator.getDataHex(), metroQrCodeInfo.getProcessKey(), null, metroQrCodeInfo.getQrInterval() + "");
                } catch (MetroQrCodeException ex) {
                    if (ex.getType().getCode() == MetroQrCodeExcetpionType.QRCODE_PHONE_TIME_ERROR.getCode()) {
                        validateErrorListener.phoneTimeValidateError();
                    } else {
                        LogUtil.error(CLASS_TAG, "二维码数据有误:" + ex.getMessage());
                    }
                } catch (Exception ex) {
                    LogUtil.error(CLASS_TAG, "" + ex.getMessage());
                }
            } else {
                qrVisibleListener.OnBlueToothQrCodeShowDefault();
                LogUtil.info2(CLASS_TAG, "联网返回数据metroQrCodeInfo为null 无生码能力");
                stopAdvertising2();
            }
        }

        /**
         * Writes each part only when it is non-null and non-empty. The status is the exception:
         * any non-null value is written, even an empty one. Data, process key and interval are
         * AES-encrypted with the mobile number, while the status is written as plain text. A
         * failed save only logs, but an exception skips the remaining writes. Example:
         * sendVerifyResult passes (dataHex, null, "out", null) and rewrites only the data and
         * status files.
         */
        private void saveQrCodeFiles(String dataHex, String processKeyHex, String status, String intervalHex) {
            try {
                // 存储二维码metro_qr.metro
                if (dataHex != null && !dataHex.equals("") && !FileUtil.saveToFile(AesHelper.encrypt(userMobile, dataHex), qrCodePath, userHash + payChannel + "metro_qr.metro")) {
                    LogUtil.error(CLASS_TAG, "保存文件 FILE_NAME_METRO_QRCODE  失败");
                }
                // 存储processKey metro_processkey.metro
                if (processKeyHex != null && !processKeyHex.equals("") && !FileUtil.saveToFile(AesHelper.encrypt(userMobile, processKeyHex), qrCodePath, userHash + payChannel + "metro_processkey.metro")) {
                    LogUtil.error(CLASS_TAG, "保存文件 FILE_NAME_METRO_PROCESSKEY  失败");
                }
                // 存储状态; an entry's empty status is written too, replacing an earlier exit's "out"
                if (status != null && !FileUtil.saveToFile(status, qrCodePath, userHash + "status.metro")) {
                    LogUtil.error(CLASS_TAG, "保存文件 FILE_NAME_METRO_STATUS  失败");
                }
                // 存储intervalHex
                if (intervalHex != null && !intervalHex.equals("") && !FileUtil.saveToFile(AesHelper.encrypt(userMobile, intervalHex), qrCodePath, userHash + payChannel + "metro_refreshInterval.metro")) {
                    LogUtil.error(CLASS_TAG, "保存文件 FILE_NAME_METRO_INTERVAL  失败");
                }
            } catch (Exception e) {
                LogUtil.error(CLASS_TAG, "" + e.getMessage());
            }
        }

        /**
         * Renders the current data hex as a 300x300 image. On success it shows the image, starts
         * the GATT server and advertising, and restarts the refresh timer. The period is
         * qrInterval seconds: an interval of 30 gives a first run after 30000 ms, then every 30000
         * ms. qrInterval must be positive, since Timer.schedule rejects a zero or negative period
         * with IllegalArgumentException.
         */
        private void showQrCode2() {
            byte[] qrCodeImage = QrCodeUtil.createQrCode(MetroQrCodeOperator.getDataHex(), 300, 300, null);

            if (qrCodeImage != null) {
                showQrCodeListener.showQrCode(qrCodeImage, qrStatus);
                LogUtil.info2(CLASS_TAG, "");
                // 开启广播准备对码
                setupGattServer();
                LogUtil.info2(CLASS_TAG, "" + MetroQrCodeOperator.qrInterval + "");
                // 开启定时刷新二维码
                cancelRefreshTimers();
                refreshTimer = new Timer();
                refreshTask = new RefreshTask();
                refreshTimer.schedule(refreshTask, MetroQrCodeOperator.qrInterval * 1000, MetroQrCodeOperator.qrInterval * 1000);
                MpassMonitorUtil.logQrCode("success", "", MetroQrCodeOperator.getDataHex());
            } else {
                showQrCodeListener.createQrCodeError();
                MpassMonitorUtil.logQrCode("fail", "", null);
            }
        }

        // 加载本地存储的二维码数据
        private void loadLocalQrCode() {
            byte[] qrCodeBuffer = FileUtil.readFileBytes(qrFilePath);
            byte[] processKeyBuffer = FileUtil.readFileBytes(processKeyFilePath);
            byte[] intervalBuffer = FileUtil.readFileBytes(refreshIntervalFilePath);
            if (qrCodeBuffer != null && processKeyBuffer != null && intervalBuffer != null) {
                LogUtil.info2(CLASS_TAG, "本地存在二维码数据文件");
                try {
                    // 解密二维码数据为16进制字符串
                    String data = AesHelper.decrypt(userMobile, HexUtil.bytesToString(qrCodeBuffer));
                    String processKey = AesHelper.decrypt(userMobile, HexUtil.bytesToString(processKeyBuffer));
                    String interval = AesHelper.decrypt(userMobile, HexUtil.bytesToString(intervalBuffer));
                    // The status file is optional; when it is absent, status stays empty.
                    byte[] statusBuffer = FileUtil.readFileBytes(statusFilePath);
                    String status = "";
                    if (statusBuffer != null) {
                        status = HexUtil.bytesToString(statusBuffer);
                    }
                    // The checks run in sequence. An empty status ends with qrStatus 1 and "out"
                    // ends with 0. Any other text leaves qrStatus as it was.
                    if (status.equals("")) {
                        qrStatus = 0;
                    }
                    if (status.equals("")) {
                        qrStatus = 1;
                    }
                    if (status.equals("out")) {
                        qrStatus = 0;
                    }

                    // A non-numeric interval throws NumberFormatException here, which the generic
                    // catch turns into a network request.
                    MetroQrCodeOperator.initialize(data, processKey, Integer.parseInt(interval));
                    if (debugDumpEnabled) {
                        MetroQrCodeOperator.printDebugInfo();
                    }
                    LogUtil.info2(CLASS_TAG, "是否需要强制联网生码请求 isRefreshFromServer:" + refreshFromServer);
                    // A forced refresh is raised as a code exception, so it takes the same catch
                    // path that requests a new code.
                    if (refreshFromServer) {
                        throw new MetroQrCodeException(MetroQrCodeExcetpionType.QRCODE_REFERSH, "");
                    }
                    showQrCode2();
                } catch (MetroQrCodeException ex) {
                    if (ex.getType().getCode() == MetroQrCodeExcetpionType.QRCODE_PHONE_TIME_ERROR.getCode()) {
                        validateErrorListener.phoneTimeValidateError();
                    } else {
                        LogUtil.error(CLASS_TAG, "二维码数据错误 或 已过期:" + ex.getMessage());
                        requestQrCode(1); //联网生码 当二维码刷新过期时 重新生码
                    }
                } catch (Exception e) {
                    LogUtil.error(CLASS_TAG, "解密二维码数据失败 一般由于用户篡改了数据:" + e.getMessage());
                    requestQrCode(1); //联网生码
                }
            } else {
                LogUtil.info2(CLASS_TAG, "本地不存在二维码数据文件");
                // Clearing the data makes refreshQrCode skip its build while no code is loaded.
                MetroQrCodeOperator.data = null;
                requestQrCode(1); //联网生码
            }
        }

        /**
         * 获取二维码数据   http请求
         */
        @SuppressLint("HandlerLeak")
        private void requestQrCode(final int parameter) {
            if (new Date().getTime() - lastRequestMillis > 2000) {
                requestBusy = false;
                lastRequestMillis = new Date().getTime();
            }

            if (!requestBusy) {
                requestBusy = true;
                requestStartTime = new Date();
                qrVisibleListener.OnBlueToothQrCodeShowDefault();
                if (hasQrCodeListener()) {
                    qrCodeListener.getQrCode(parameter);
                } else {
                    loadingListener.onGetQrCodeLoaingShow();
                    HashMap<String, String> map = new HashMap<>();
                    map.put("thirdUid",thirdPartyUid);
                    map.put("merchantCode",merchantCode);
                    HttpRequestManager.getInstance().request(BlueToothService.this, ServiceMethodNames.INTERCONNECT_QR_CODE_METHOD, map, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            loadingListener.onGetQrCodeLoaingDismiss();
                            JSONObject qrObject = (JSONObject) msg.obj;
                            // A response object of null goes down the same null path as a failed
                            // request.
                            if (qrObject != null) {
                                try {
                                    // Only errCode "9999" builds a MetroQrCodeInfo from the
                                    // response fields. Any other code passes errMsg to the error
                                    // listener and then takes the null path. A missing field
                                    // raises JSONException, which also ends in
                                    // handleQrCodeInfo(null).
                                    if (qrObject.getString("errCode").equals("9999")) {
                                        MetroQrCodeInfo metroQrCodeInfo = new MetroQrCodeInfo();
                                        metroQrCodeInfo.setQrInterval(Integer.parseInt(qrObject.getString("refreshInterval")));
                                        metroQrCodeInfo.setProcessKey(qrObject.getString("processKey"));

                                        // The operator OS byte, the "0" appended to the mobile
                                        // number and the "ffff" location are fixed here, not read
                                        // from the response.
                                        metroQrCodeInfo.setOperatorOS(Byte.parseByte("0"));
                                        metroQrCodeInfo.setBluetoothAddress(qrObject.getString("mobile") + "0");
                                        metroQrCodeInfo.setUserToken(qrObject.getString("accountToken"));
                                        metroQrCodeInfo.setCertCode(qrObject.getString("accountCertCode"));
                                        metroQrCodeInfo.setCardMac(qrObject.getString("channelMac"));
                                        metroQrCodeInfo.setLocation("ffff");
                                        metroQrCodeInfo.setCardType(qrObject.getString("cardType"));
                                        metroQrCodeInfo.setProcessDataMac(qrObject.getString("dataMac"));
                                        metroQrCodeInfo.setFactor(qrObject.getString("factor"));
                                        handleQrCodeInfo(metroQrCodeInfo);
                                    } else {
                                        getQrCodeErrorListener.OnBlueToothQrGetCodeError(qrObject.getString("errMsg"));
                                        handleQrCodeInfo(null);
                                    }

                                } catch (JSONException e) {
                                    Log.e(CLASS_TAG, e.getMessage());
                                    handleQrCodeInfo(null);
                                }
                            } else {
                                handleQrCodeInfo(null);
                            }
                        }
                    });
                }
            }
        }

        /**
         * 检查设备是否支持蓝牙生码等功能
         */
        public void checkDeviceSupport() {
            qrVisibleListener.OnBlueToothQrCodeShowDefault();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                LogUtil.info2(CLASS_TAG, "NOT_SUPPORT_BELOW_LOLLIPOP");
                MpassMonitorUtil.logBleTimeout(MpassMonitorUtil.ErrorCode.Error20005.getErrorCode());
                checkDeviceListener.OnCheckDevice(1);
            } else {
                BluetoothAdapter bluetoothAdapter = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
                if (bluetoothAdapter == null) {
                    LogUtil.info2(CLASS_TAG, "NOT_SUPPORT_NO_BLUETOOTH");
                    checkDeviceListener.OnCheckDevice(2);
                } else if (bluetoothAdapter.getState() != BluetoothAdapter.STATE_ON) {
                    LogUtil.info2(CLASS_TAG, "NOT_SUPPORT_BLUETOOTH_NOT_OPEN");
                    checkDeviceListener.OnCheckDevice(3);
                } else if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                    LogUtil.info2(CLASS_TAG, "NOT_SUPPORT_NO_BLE");
                    MpassMonitorUtil.logBleTimeout(MpassMonitorUtil.ErrorCode.Error20003.getErrorCode());
                    checkDeviceListener.OnCheckDevice(4);
                } else if (bluetoothAdapter.getBluetoothLeAdvertiser() == null) {
                    LogUtil.info2(CLASS_TAG, "NOT_SUPPORT_NO_BLE_ADVERTISER");
                    MpassMonitorUtil.logBleTimeout(MpassMonitorUtil.ErrorCode.Error20004.getErrorCode());
                    checkDeviceListener.OnCheckDevice(5);
                } else {
                    // The NFC check is the last gate. Only a present and enabled NFC adapter
                    // blocks; a device without NFC passes.
                    NfcAdapter nfcAdapter = ((NfcManager) getSystemService(Context.NFC_SERVICE)).getDefaultAdapter();
                    if (nfcAdapter != null && nfcAdapter.isEnabled()) {
                        LogUtil.info2(CLASS_TAG, "NOT_SUPPORT_NFC_IS_ON");
                        checkDeviceListener.OnCheckDevice(6);
                    } else {
                        LogUtil.info2(CLASS_TAG, "DEVICE_SUPPORT");
                        checkDeviceListener.OnCheckDevice(0);
                        long lastSyncDate = SharedPrefsUtil.getLong(BlueToothService.this, "getStationDate", 0L);
                        long now = new Date().getTime();
                        if (now - lastSyncDate >= 3600000L) {
                            //获取并存储配置文件
                            StationDataManager.syncStations(BlueToothService.this);
                        }

                        //本地数据读取，生码
                        binder.loadLocalQrCode();
                    }
                }
            }
        }

        /**
         * 停止所有广播任务
         */
        private void cancelAdvertiseTimers() {
            if (advertiseTimer != null) {
                advertiseTimer.cancel();
                advertiseTimer = null;
            }
            if (advertiseTask != null) {
                advertiseTask.cancel();
                advertiseTask = null;
            }
        }

        /**
         * Stops the periodic RefreshTask. It is called before each new refresh timer and in
         * onDestroy.
         */
        private void cancelRefreshTimers() {
            if (refreshTimer != null) {
                refreshTimer.cancel();
                refreshTimer = null;
            }

            if (refreshTask != null) {
                refreshTask.cancel();
                refreshTask = null;
            }
        }

        /**
         * 广播启动结果回调
         */
        private AdvertiseCallback advertiseCallback = new AdvertiseCallback() {
            @Override
            public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                super.onStartSuccess(settingsInEffect);
                advertiseStateListener.OnBlueToothAdvertiseStateChange(1);
                LogUtil.info2(CLASS_TAG, "BLE广播启动成功:" + MetroQrCodeOperator.getBluetoothMacHex());
            }

            @Override
            public void onStartFailure(int errorCode) {
                super.onStartFailure(errorCode);
                MpassMonitorUtil.logBleTimeout(MpassMonitorUtil.ErrorCode.Error20007.getErrorCode(), errorCode + "");
                if (errorCode == AdvertiseCallback.ADVERTISE_FAILED_DATA_TOO_LARGE) {
                    LogUtil.error(CLASS_TAG, "广播开启错误,数据大于31个字节");
                    advertiseStateListener.OnBlueToothAdvertiseStateChange(1);
                } else if (errorCode == AdvertiseCallback.ADVERTISE_FAILED_TOO_MANY_ADVERTISERS) {
                    LogUtil.error(CLASS_TAG, "广播开启错误,没有广播实例");
                    advertiseStateListener.OnBlueToothAdvertiseStateChange(2);
                } else if (errorCode == AdvertiseCallback.ADVERTISE_FAILED_ALREADY_STARTED) {
                    LogUtil.error(CLASS_TAG, "广播开启错误,启动一个正在广播的广播");
                    advertiseStateListener.OnBlueToothAdvertiseStateChange(3);
                } else if (errorCode == AdvertiseCallback.ADVERTISE_FAILED_INTERNAL_ERROR) {
                    LogUtil.error(CLASS_TAG, "广播开启错误,由于内部错误失败");
                    advertiseStateListener.OnBlueToothAdvertiseStateChange(4);
                } else if (errorCode == AdvertiseCallback.ADVERTISE_FAILED_FEATURE_UNSUPPORTED) {
                    LogUtil.error(CLASS_TAG, "广播开启错误,在这个平台上不支持此功能");
                    advertiseStateListener.OnBlueToothAdvertiseStateChange(5);
                }
                LogUtil.error(CLASS_TAG, "" + errorCode);
                // Errors other than DATA_TOO_LARGE, INTERNAL_ERROR and FEATURE_UNSUPPORTED are
                // retried. They include TOO_MANY_ADVERTISERS, ALREADY_STARTED and any unlisted
                // code. The retry reruns the full support check after 3000 ms on the main looper,
                // and only while the service is still running.
                if (!(errorCode == AdvertiseCallback.ADVERTISE_FAILED_DATA_TOO_LARGE
                        || errorCode == AdvertiseCallback.ADVERTISE_FAILED_INTERNAL_ERROR
                        || errorCode == AdvertiseCallback.ADVERTISE_FAILED_FEATURE_UNSUPPORTED)) {
                    LogUtil.error(CLASS_TAG, "");
                    Handler delayToDoRecheckingHandler = new Handler(Looper.getMainLooper());
                    delayToDoRecheckingHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (serviceRunning) { // 判断服务是否还在运行
                                binder.checkDeviceSupport();
                            }
                        }
                    }, 3000);
                }
            }
        };

        /**
         * Gatt服务回调(与闸机通信)
         */
        private BluetoothGattServerCallback gattServerCallback = new BluetoothGattServerCallback() {

            @Override
            public void onServiceAdded(int status, BluetoothGattService service) {
                super.onServiceAdded(status, service);
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    LogUtil.info2(CLASS_TAG, "广播服务添加成功 " + service.getUuid().toString() + " status:" + (status == BluetoothGatt.GATT_SUCCESS ? "success" : "fail") + " service个数:" + gattServer.getServices().size());
                    int sameUuidCount = 0;
                    for (BluetoothGattService addedService : gattServer.getServices()) {
                        if (addedService.getUuid().equals(UUID.fromString(serviceUuid))) {
                            sameUuidCount++;
                        }
                    }
                    if (sameUuidCount > 1) {
                        LogUtil.error(CLASS_TAG, "诡异的问题：存在" + sameUuidCount + "个相同的服务");
                        MpassMonitorUtil.logBleTimeout(MpassMonitorUtil.ErrorCode.Error21002.getErrorCode());
                        gattServer.clearServices();
                        gattServer.close();
                        gattServer = null;
                        binder.checkDeviceSupport(); // 需要重新请求一次
                    } else {
                        scheduleAdvertising();
                    }
                } else {
                    LogUtil.info2(CLASS_TAG, "");
                    advertiseStateListener.OnBlueToothAdvertiseStateChange(7);
                }
            }

            /**
             * 此回调用于监听 BLE 设备的连接和断开连接。
             * @param device 设备对象
             * @param status 状态
             * @param newState 连接状态
             */
            @Override
            public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
                // A connect only logs; deviceConnected is set later, when a valid auth request
                // arrives. A disconnect clears deviceConnected and authInProgress, which lets
                // advertising restart and drops any half-received write-back.
                super.onConnectionStateChange(device, status, newState);
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    LogUtil.info2(CLASS_TAG, "有设备成功连接本机 设备信息:" + device.getAddress() + "," + device.getName() + "," + device.getType());
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    LogUtil.info2(CLASS_TAG, "与设备的连接已断开 设备信息:" + device.getAddress() + "," + device.getName() + "," + device.getType());
                    deviceConnected = false;
                    authInProgress = false;
                }
            }

            @Override
            public void onCharacteristicReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattCharacteristic characteristic) {
                // Answers every read with the characteristic's whole current value and echoes the
                // requested offset.
                super.onCharacteristicReadRequest(device, requestId, offset, characteristic);
                gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, characteristic.getValue());
            }

            @Override
            public void onCharacteristicWriteRequest(final BluetoothDevice device, int requestId, final BluetoothGattCharacteristic characteristic, boolean preparedWrite, boolean responseNeeded, int offset, final byte[] returnData) {
                // Arrives on a Bluetooth binder thread. The handling is posted to the main looper
                // so it runs one packet at a time, in the same thread as the other main-looper
                // work. No sendResponse is sent here.
                super.onCharacteristicWriteRequest(device, requestId, characteristic, preparedWrite, responseNeeded, offset, returnData);

                LogUtil.error(CLASS_TAG, "闸机发过来的数据: " + HexUtil.bytesToHexString(returnData));
                Handler delayHandler = new Handler(getMainLooper());
                delayHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 7或8个字节为闸机发来的认证请求
                        if (returnData.length == 7 || returnData.length == 8) {
                            int length = Integer.parseInt(HexUtil.bytesToHexString(new byte[]{returnData[0], returnData[1]}), 16);
                            if (length + 2 == returnData.length && returnData[2] == 51) {
                                pendingFlag = false;
                                if ((returnData.length == 8) && returnData[7] == 1) { // pending flag置1
                                    pendingFlag = true;
                                }
                                connectedDevice = device;
                                deviceConnected = true;
                                receiveTime = new Date();
                                MpassMonitorUtil.logTtBackItemInterval(HexUtil.bytesToHexString(returnData));

                                // Each accepted request posts another disconnect check 3000 ms
                                // later, whether or not an earlier one is still pending.
                                if (mainHandler != null && disconnectRunnable != null) {
                                    mainHandler.postDelayed(disconnectRunnable, 3000);
                                }
                                // 显示 二维码的组件变为不可见
                                qrVisibleListener.OnBlueToothQrCodeInVisible();

                                Handler delayHandler = new Handler(getMainLooper());
                                delayHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (BlueToothService.serviceRunning) {
                                            qrVisibleListener.OnBlueToothQrCodeVisible();
                                        }
                                    }
                                }, 1500);

                                try {
                                    // The reply goes out as a notification on the notify
                                    // characteristic of the registered service. Only a successful
                                    // notify clears the buffer and opens the write-back phase.
                                    BluetoothGattCharacteristic notifyCharacteristic = gattServer.getService(UUID.fromString(serviceUuid)).getCharacteristic(UUID.fromString(notifyCharUuid));
                                    byte verifyCode[] = MetroQrCodeOperator.verifyAuthResponse(pendingFlag, returnData);
                                    notifyCharacteristic.setValue(verifyCode);
                                    LogUtil.info2(CLASS_TAG, "蓝牙双向认证成功");
                                    boolean isSuccessNotify = gattServer.notifyCharacteristicChanged(device, notifyCharacteristic, false);
                                    if (isSuccessNotify) {
                                        MpassMonitorUtil.logSendCmd34Response(HexUtil.bytesToHexString(verifyCode));
                                        receivedLength = 0;
                                        authInProgress = true;
                                        LogUtil.info2(CLASS_TAG, "发送账户认证码给闸机成功 " + HexUtil.bytesToHexString(verifyCode));
                                    } else {
                                        LogUtil.error(CLASS_TAG, "");
                                        taskListener.OnBlueToothTaskFail(2);
                                    }
                                } catch (Exception e) {
                                    // Any exception here, such as a missing service or
                                    // characteristic or a failed verify, drops the link and
                                    // reports fail type 1.
                                    LogUtil.error(CLASS_TAG, "" + e.getMessage());
                                    // 连接闸机失败的回调
                                    disconnectGatt();
                                    taskListener.OnBlueToothTaskFail(1);
                                }
                            }
                        } else {
                            // Writes that are not auth requests are collected only during the
                            // write-back phase; at other times they are dropped.
                            if (authInProgress) { // 写回数据
                                // A chunk that does not fit in the remaining space ends the phase
                                // and discards the buffer. Example: with 40 bytes buffered, a
                                // 24-byte chunk exceeds the 20 bytes left and is dropped. Three
                                // 20-byte chunks exactly fill the 60-byte buffer.
                                if (receivedLength < 0 || returnData.length > receivedBuffer.length - receivedLength) {
                                    LogUtil.error(CLASS_TAG, "31数据包长度异常超过60字节 " + " 长度:" + (receivedLength + returnData.length));
                                    receivedLength = 0;
                                    authInProgress = false;
                                    return;
                                }
                                System.arraycopy(returnData, 0, receivedBuffer, receivedLength, returnData.length);
                                receivedLength += returnData.length;
                                if (receivedLength >= 60) {
                                    if (receivedLength > 60) {
                                        LogUtil.error(CLASS_TAG, "31数据包长度异常超过60字节 " + " 长度:" + receivedBuffer.length);
                                    } else {
                                        LogUtil.info2(CLASS_TAG, "31数据包已完整:" + HexUtil.bytesToHexString(receivedBuffer) + "" + receivedBuffer.length);
                                        MpassMonitorUtil.logReceiveRewriteData(HexUtil.bytesToHexString(receivedBuffer));
                                        // 闸机写回32 组装包
                                        final byte cmdData[] = MetroQrCodeOperator.handle31Command(receivedBuffer);
                                        final byte verifySuccessFlag = cmdData[3];  // 返回码
                                        final byte cmdType = cmdData[4];

                                        // Station bytes depend on the type. For 108 with unchanged
                                        // data, the init flag picks bytes 17-18 and 19-20,
                                        // otherwise bytes 25-26 and 27-28. For 108 with changed
                                        // data the previous values stay. For any other type, bytes
                                        // 4-5 and 6-7 are used. The end station always comes from
                                        // bytes 48-49.
                                        if (cmdType == 108) {
                                            if (!MetroQrCodeOperator.isDataChanged(receivedBuffer)) {
                                                if (MetroQrCodeOperator.isInitFlagSet(receivedBuffer)) {
                                                    startStationNo = HexUtil.bytesToHexString(Arrays.copyOfRange(receivedBuffer, 17, 19));
                                                    startStationSeq = HexUtil.bytesToHexString(Arrays.copyOfRange(receivedBuffer, 19, 21));
                                                } else {
                                                    startStationNo = HexUtil.bytesToHexString(Arrays.copyOfRange(receivedBuffer, 25, 27));
                                                    startStationSeq = HexUtil.bytesToHexString(Arrays.copyOfRange(receivedBuffer, 27, 29));
                                                }
                                            }
                                        } else {
                                            startStationNo = HexUtil.bytesToHexString(Arrays.copyOfRange(receivedBuffer, 4, 6));
                                            startStationSeq = HexUtil.bytesToHexString(Arrays.copyOfRange(receivedBuffer, 6, 8));
                                        }
                                        endStationNo = HexUtil.bytesToHexString(Arrays.copyOfRange(receivedBuffer, 48, 50));

                                        // The counters are reset before the result is posted, so a
                                        // new packet sequence starts from 0. The posted task still
                                        // reads the same receivedBuffer array.
                                        receivedLength = 0;
                                        authInProgress = false;
                                        Handler delayHandler = new Handler(getMainLooper());
                                        delayHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // A FLAG_DEFAULT result reports fail type 3, sends
                                                // the reply built from the buffer and then
                                                // revalidates the code. Both switch branches refresh
                                                // the same way.
                                                if (verifySuccessFlag == FlagConstants.FLAG_DEFAULT) {
                                                    taskListener.OnBlueToothTaskFail(3);
                                                    BluetoothGattCharacteristic notifyCharacteristic = gattServer.getService(UUID.fromString(serviceUuid)).getCharacteristic(UUID.fromString(notifyCharUuid));
                                                    notifyCharacteristic.setValue(cmdData);
                                                    LogUtil.info2(CLASS_TAG, "" + HexUtil.bytesToHexString(cmdData));
                                                    boolean isSuccessNotify = gattServer.notifyCharacteristicChanged(device, notifyCharacteristic, false);
                                                    if (isSuccessNotify) {
                                                        MpassMonitorUtil.logSendErrorResponse(HexUtil.bytesToHexString(cmdData));
                                                        LogUtil.info2(CLASS_TAG, "发送错误32成功");
                                                    } else {
                                                        taskListener.OnBlueToothTaskFail(4);
                                                        LogUtil.error(CLASS_TAG, "发送错误32失败");
                                                    }
                                                    switch (cmdType) {
                                                        case 108:
                                                            refreshQrCode();
                                                            break;
                                                        default:
                                                            refreshQrCode();
                                                            break;
                                                    }
                                                }
                                                // Result 0 with command type 106, 107 or 108
                                                // finishes the transaction in sendVerifyResult.
                                                // Other types, and result values that are neither 0
                                                // nor FLAG_DEFAULT, send nothing.
                                                if (verifySuccessFlag == 0) {
                                                    switch (cmdType) {
                                                        case 107:
                                                            sendVerifyResult(device, receivedBuffer, cmdData, (byte) 107);
                                                            break;
                                                        case 108:
                                                            sendVerifyResult(device, receivedBuffer, cmdData, (byte) 108);
                                                            break;
                                                        case 106:
                                                            sendVerifyResult(device, receivedBuffer, cmdData, (byte) 106);
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }
                });
            }
        };

        /**
         * 设置 Gatt服务(连接闸机)
         */
        private void setupGattServer() {
            try {
                // 创建Gatt服务对象
                if (gattServer == null) {
                    gattServer = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).openGattServer(BlueToothService.this, gattServerCallback);
                }

                // 创建 写特质与读特质
                if (readCharacteristic == null) {
                    // The notify characteristic carries every reply to the gate: the auth reply,
                    // the error reply and the success reply.
                    readCharacteristic = new BluetoothGattCharacteristic(UUID.fromString(notifyCharUuid), // UUID
                            BluetoothGattCharacteristic.PROPERTY_NOTIFY // 通知属性
                                    | BluetoothGattCharacteristic.PROPERTY_READ, // 可读属性
                            BluetoothGattCharacteristic.PERMISSION_READ // 本地权限
                    );
                    readCharacteristic.setValue("");
                }
                if (writeCharacteristic == null) {
                    // The gate writes its auth request and its write-back chunks to this
                    // characteristic; each write is handled in onCharacteristicWriteRequest.
                    writeCharacteristic = new BluetoothGattCharacteristic(UUID.fromString(writeCharUuid), // UUID
                            BluetoothGattCharacteristic.PROPERTY_EXTENDED_PROPS
                                    | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, // 无需回应的写属性
                            BluetoothGattCharacteristic.PERMISSION_WRITE  // 本地权限
                    );
                    writeCharacteristic.setValue("");
                }
                if (gattService == null) {
                    gattService = new BluetoothGattService(UUID.fromString(serviceUuid), BluetoothGattService.SERVICE_TYPE_PRIMARY);
                    // A failed add throws into the catch below, which reports advertise state 7.
                    if (!gattService.addCharacteristic(readCharacteristic)) {
                        LogUtil.error(CLASS_TAG, "添加CharacteristicRead失败");
                        throw new Exception("添加CharacteristicRead失败");
                    }
                    if (!gattService.addCharacteristic(writeCharacteristic)) {
                        LogUtil.error(CLASS_TAG, "添加CharacteristicWrite失败");
                        throw new Exception("添加CharacteristicWrite失败");
                    }
                }
                // 将服务添加到Gatt服务对象中
                if (gattServer != null) {
                    if (gattServer.getService(UUID.fromString(serviceUuid)) == null) {
                        LogUtil.info2(CLASS_TAG, "");
                        if (!gattServer.addService(gattService)) {
                            LogUtil.error(CLASS_TAG, "");
                            throw new Exception("");
                        }
                    } else {
                        LogUtil.info2(CLASS_TAG, "");
                        scheduleAdvertising();
                    }
                } else {
                    LogUtil.info2(CLASS_TAG, "BluetoothGattServer对象获取不到 为null");
                    qrVisibleListener.OnBlueToothQrCodeShowDefault();
                    checkDeviceListener.OnCheckDevice(5);
                }
            } catch (Exception e) {
                LogUtil.error(CLASS_TAG, "startBleAdvertiser错误:" + e.getMessage());
                MpassMonitorUtil.logBleTimeout(MpassMonitorUtil.ErrorCode.Error21001.getErrorCode());
                advertiseStateListener.OnBlueToothAdvertiseStateChange(7);
            }
        }

        /**
         * 开启广播，定时重启广播
         */
        private void scheduleAdvertising() {
            // Does nothing while Bluetooth is off. From Android 8.0 the advertise task runs once,
            // straight away; below it, it runs straight away and then every 10000 ms. Each run is
            // skipped while a gate is connected.
            if (isBluetoothEnabled()) {
                cancelAdvertiseTimers();
                advertiseTimer = new Timer();
                advertiseTask = new AdvertiseTask();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // 安卓8.0及以上只启动一次
                    advertiseTimer.schedule(advertiseTask, 0);
                } else {
                    advertiseTimer.schedule(advertiseTask, 0, 10 * 1000);
                }
            }
        }

        /**
         * 定时刷新二维码任务
         */
        private class RefreshTask extends TimerTask {
            /**
             * Runs on the Timer thread and posts refreshQrCode to the main looper. While a gate is
             * connected it skips, so the code data is not rebuilt during a transaction.
             */
            @Override
            public void run() {
                if (serviceRunning) {
                    LogUtil.info2(CLASS_TAG, "[ 开始自动刷新  检测二维码 ]");
                    if (!deviceConnected) {
                        //刷新二维码数据
                        new Handler(getMainLooper()).post(() -> refreshQrCode()); // 监听回调更新界面，回到主线程
                    } else {
                        LogUtil.info2(CLASS_TAG, "与闸机连接未断开 不进行刷新二维码");
                    }
                }
            }
        }

        /**
         * 刷新二维码
         */
        private void refreshQrCode() {
            // Needs Bluetooth on and loaded code data. buildQrCode(null) revalidates the current
            // data in place and does not redraw the image here. A phone-time error calls the
            // validate listener. Any other code error resets the view and requests a new code with
            // parameter 1. Other exceptions are only logged.
            LogUtil.info2(CLASS_TAG, "开始自动检测二维码");
            if (isBluetoothEnabled() && MetroQrCodeOperator.data != null && MetroQrCodeOperator.data.length > 0) {
                if (debugDumpEnabled) {
                    MetroQrCodeOperator.printDebugInfo();
                }
                //检测二维码正确性 更新字段
                try {
                    MetroQrCodeOperator.buildQrCode(null);
                } catch (MetroQrCodeException ex) {
                    if (ex.getType().getCode() == MetroQrCodeExcetpionType.QRCODE_PHONE_TIME_ERROR.getCode()) {
                        validateErrorListener.phoneTimeValidateError();
                    } else {
                        qrVisibleListener.OnBlueToothQrCodeShowDefault();
                        requestQrCode(1);
                    }
                } catch (Exception e) {
                    LogUtil.error(CLASS_TAG, "[校验] 二维码数据其他有误:" + e.getMessage());
                }
            }
        }

        /**
         * 停止广播
         */
        private void stopAdvertising2() {
            // Clears the auth flag and the advertise timers in every case. stopAdvertising is
            // called only when Bluetooth is on and an LE advertiser exists. The refresh timer
            // keeps running.
            LogUtil.info2(CLASS_TAG, "");
            authInProgress = false;
            cancelAdvertiseTimers();
            if (isBluetoothEnabled()) { // 是否开启了蓝牙
                if (advertiseCallback != null) {
                    if (((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter() != null && ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter().getBluetoothLeAdvertiser() != null) {
                        ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter().getBluetoothLeAdvertiser().stopAdvertising(advertiseCallback);
                    }
                }
            }
        }

        /**
         * 断开与闸机的连接
         */
        private void disconnectGatt() {
            // The flags are cleared even when no device is known. connectedDevice is kept after
            // the cancel.
            authInProgress = false;
            deviceConnected = false;
            if (gattServer != null && connectedDevice != null) {
                LogUtil.info2(CLASS_TAG, "开始主动断开与闸机连接");
                gattServer.cancelConnection(connectedDevice);
            }
        }

        /**
         * Sends the success reply, then finishes the transaction. Here cmdData is the 60-byte
         * write-back buffer and data32 the reply built from it. When the notify succeeds it works
         * out station and direction and looks up the station name. It then updates, saves and
         * redraws the code, logs the timing and calls OpenDoorSuccess. A failed notify reports
         * fail type 4. A null device returns after the value is set, and nothing is reported.
         */
        private void sendVerifyResult(BluetoothDevice device, byte[] cmdData, byte[] data32, byte cmdType) {
            LogUtil.info2(CLASS_TAG, "" + HexUtil.bytesToHexString(data32));
            if (gattServer != null && gattServer.getService(UUID.fromString(serviceUuid)) != null) {
                BluetoothGattCharacteristic notifyCharacteristic = gattServer.getService(UUID.fromString(serviceUuid)).getCharacteristic(UUID.fromString(notifyCharUuid));
                notifyCharacteristic.setValue(data32);
                if (device == null) {
                    return;
                }
                boolean isSuccessNotify = gattServer.notifyCharacteristicChanged(device, notifyCharacteristic, false);
                if (isSuccessNotify) {
                    LogUtil.info2(CLASS_TAG, "发送正确32成功 ");
                    MpassMonitorUtil.logSendSuccessResponse(HexUtil.bytesToHexString(data32));
                    String stationName = "";
                    boolean isCmd108;
                    int lineType;
                    String stationNo;
                    String stationSeq;
                    int inoutflag;
                    if (cmdType == 108) {
                        isCmd108 = true;
                    } else {
                        isCmd108 = false;
                    }
                    String cardTypeName = MetroQrCodeOperator.getCardType();
                    // Changed data means lineType 2: the end station with no sequence, and a
                    // direction taken from the write-back flag. Unchanged data means lineType 1:
                    // the start station and sequence, and a direction taken from the init flag.
                    // inoutflag is 1 when the flag is set and 2 otherwise.
                    if (MetroQrCodeOperator.isDataChanged(cmdData)) {
                        lineType = 2;
                        stationNo = endStationNo;
                        stationSeq = "";
                        inoutflag = MetroQrCodeOperator.isWriteBackFlagSet(cmdData) ? 1 : 2;
                    } else {
                        lineType = 1;
                        stationNo = startStationNo;
                        stationSeq = startStationSeq;
                        inoutflag = MetroQrCodeOperator.isInitFlagSet(cmdData) ? 1 : 2;
                    }
                    try {
                        // Uses the locally stored station list, falling back to the built-in
                        // StationData JSON when none is stored. The first entry whose trimmed
                        // stationNo equals the hex station number supplies the name. No match, or
                        // a JSON error, leaves the name empty.
                        String jsonData = StationDataManager.readLocalStations(BlueToothService.this);
                        JSONObject jb = null;
                        if (jsonData == null) {
                            jb = new JSONObject(StationData.stationListJson);
                        } else {
                            jb = new JSONObject(jsonData);
                        }
                        JSONArray stationArray = jb.getJSONArray("stationList");
                        for (int i = 0; i < stationArray.length(); i++) {
                            JSONObject jo = stationArray.getJSONObject(i);
                            // 根据站点编号查找站点名称
                            if (jo.getString("stationNo").trim().equals(stationNo)) {
                                stationName = jo.getString("stationName").trim();
                                break;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtil.error(CLASS_TAG, "");
                    }

                    // Runs only for types other than 108, with changed data and inoutflag 1. With
                    // a network it either requests a code with parameter 2 through the delegate,
                    // or calls maglevCheckListener when there is no delegate. Without a network it
                    // does nothing.
                    if (!isCmd108 && MetroQrCodeOperator.isDataChanged(cmdData) && inoutflag == 1) {
                        LogUtil.info2(CLASS_TAG, "");
                        // 没网络 不联网生码 有网络校验 是否有磁浮功能
                        if (NetworkUtil2.isNetworkAvailable(BlueToothService.this)) {
                            LogUtil.info2(CLASS_TAG, "有网络，校验是否有磁浮生码能力");
                            if (hasQrCodeListener()) {
                                LogUtil.info2(CLASS_TAG, "调用getQrCode进行刷码操作");
                                requestQrCode(2); // 调用刷码接口进行一次生码请求
                            } else {
                                LogUtil.info2(CLASS_TAG, "触发MaglevCheckMoney回调");
                                maglevCheckListener.MaglevCheckMoney();
                            }
                        } else {
                            LogUtil.info2(CLASS_TAG, "无网络，不校验是否有磁浮生码能力");
                        }
                    }
                    LogUtil.info2(CLASS_TAG, "回写数据到内存 ");
                    // The write-back is merged into the in-memory code data before saving. The
                    // status written is "" for inoutflag 1 and "out" for 2. loadLocalQrCode later
                    // turns those into qrStatus 1 and 0.
                    MetroQrCodeOperator.updateFromServer(cmdData);
                    if (debugDumpEnabled) { // 回写后解剖
                        MetroQrCodeOperator.printDebugInfo();
                    }
                    LogUtil.info2(CLASS_TAG, "回写数据到本地文件 ");
                    // 存储回写二维码数据data
                    saveQrCodeFiles(MetroQrCodeOperator.getDataHex(), null, inoutflag == 1 ? "" : "out", null);
                    LogUtil.info2(CLASS_TAG, "");
                    byte[] qrCodeImage = QrCodeUtil.createQrCode(MetroQrCodeOperator.getDataHex(), 300, 300, null);
                    if (qrCodeImage != null) {
                        // qrStatus follows inoutflag only when the new image was built. If the
                        // image fails, the previous status is kept.
                        qrStatus = inoutflag;
                        showQrCodeListener.showQrCode(qrCodeImage, qrStatus);
                    } else {
                        showQrCodeListener.createQrCodeError();
                    }
                    qrVisibleListener.OnBlueToothQrCodeVisible();
                    LogUtil.info2(CLASS_TAG, ""
                            + stationName + ""
                            + cardTypeName + ""
                            + (lineType == 1 ? "" : "") + ""
                            + stationNo + ""
                            + stationSeq + ""
                            + (inoutflag == 1 ? "" : "") + ""
                            + (isCmd108 ? "" : ""));
                    LogUtil.info2(CLASS_TAG, "回写后的二维码数据:" + MetroQrCodeOperator.getDataHex());
                    // The logged delay runs from the auth request of this transaction
                    // (receiveTime) to the moment after the success reply was sent.
                    sendTime = new Date();
                    if (inoutflag == 1) { // 进站打印简单的log
                        MpassMonitorUtil.logInStation(isCmd108, stationNo + stationSeq, stationName, "" + (sendTime.getTime() - receiveTime.getTime()), MetroQrCodeOperator.getDataHex());
                    } else {
                        MpassMonitorUtil.logOutStation(isCmd108, stationNo + stationSeq, stationName, "" + (sendTime.getTime() - receiveTime.getTime()), MetroQrCodeOperator.getDataHex());
                    }
                    // Calendar.getInstance(Locale.CHINA).getTime() is the current instant; the
                    // locale does not change the Date value passed.
                    taskListener.OpenDoorSuccess(stationName, cardTypeName, lineType, stationNo, stationSeq, inoutflag, isCmd108, Calendar.getInstance(Locale.CHINA).getTime());
                } else {
                    taskListener.OnBlueToothTaskFail(4);
                    LogUtil.error(CLASS_TAG, "发送正确32失败");
                }
            }
        }

        /**
         * 定时开启广播任务
         */
        private class AdvertiseTask extends TimerTask {
            /**
             * Runs on the Timer thread and restarts advertising only when no gate has been
             * accepted since the last disconnect.
             */
            @Override
            public void run() {
                if (deviceConnected) {
                    LogUtil.info2(CLASS_TAG, "设备已建立连接，不重启广播");
                } else {
                    startAdvertising2();
                }
            }
        }

        /**
         * 开启一个广播 定制广播内容
         */
        private void startAdvertising2() {
            // The settings and both payloads are built on the first call and then reused by this
            // binder. The advertise data therefore carries the getBluetoothMac value present at
            // that first call. The settings are connectable, low latency, no timeout and high
            // transmit power. Nothing happens while Bluetooth is off.
            if (isBluetoothEnabled()) { // 是否开启了蓝牙
                if (advertiseSettings == null) {
                    AdvertiseSettings.Builder advertiseSettingBuilder = new AdvertiseSettings.Builder();
                    advertiseSettingBuilder.setConnectable(true);                       // 广播类型：可连接
                    advertiseSettingBuilder.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY);            // 广播模式：低延迟
                    advertiseSettingBuilder.setTimeout(0);                              // 广播时长
                    advertiseSettingBuilder.setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH);                 // 发射功率级别：高
                    advertiseSettings = advertiseSettingBuilder.build();
                }
                if (advertiseData == null) {
                    AdvertiseData.Builder advertiseDataBuilder = new AdvertiseData.Builder();
                    // The payload is manufacturer-specific data under id 0x4c, holding the bytes
                    // from getBluetoothMac.
                    advertiseDataBuilder.addManufacturerData(0x4c, MetroQrCodeOperator.getBluetoothMac());
                    advertiseData = advertiseDataBuilder.build();
                }

                if (scanResponseData == null) {
                    AdvertiseData.Builder scanResponseBuilder = new AdvertiseData.Builder();
                    // 蓝牙名称少于5个字符时才放入扫描回应
                    if ((((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter() != null) && (((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter().getName() != null) && (((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter().getName().length() < 5)) {
                        scanResponseBuilder.setIncludeDeviceName(true);
                    }
                    scanResponseData = scanResponseBuilder.build();
                }

                if ((((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter() != null) && (((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter().getBluetoothLeAdvertiser() != null)) {
                    // 广播前停止广播
                    ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter().getBluetoothLeAdvertiser().stopAdvertising(advertiseCallback);
                }
                new Handler(getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // The adapter and advertiser are checked again because Bluetooth may have
                        // turned off during the 100 ms delay.
                        if ((((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter() != null) && (((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter().getBluetoothLeAdvertiser() != null)) {
                            // 开启广播
                            ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter().getBluetoothLeAdvertiser().startAdvertising(advertiseSettings, advertiseData, scanResponseData, advertiseCallback);
                        }
                    }
                }, 100);

            }
        }
    }
}
