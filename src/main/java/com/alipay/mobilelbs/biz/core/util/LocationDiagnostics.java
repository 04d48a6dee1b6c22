/*
 * Collects device and location diagnostics as short strings for logging and power monitoring.
 * updateEnvironmentInfo takes a throttled snapshot of Wi-Fi, cell, network type and QoS level into
 * static fields, and the getters at the end return whatever the last refresh stored, so callers
 * should refresh before reading them. The other public helpers compute their values on each call,
 * except getLbsSdkVersion, which caches its result. They read MCC, permission state and foreground
 * state, and extract fields from an AMapLocation result; recordLocationPowerConsume reports
 * sampled location requests and removals to the monitor. Permission checks go through
 * hasPermissions, and many helpers catch Throwable and return a sentinel string instead of
 * throwing.
 */
package com.alipay.mobilelbs.biz.core.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.alipay.mobile.common.lbs.LBSLocationListener;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.logging.api.monitor.BatteryID;
import com.alipay.mobile.common.logging.api.monitor.BatteryModel;
import com.alipay.mobile.common.transport.monitor.networkqos.AlipayQosService;
import com.alipay.mobile.common.transport.utils.NetworkUtils;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.app.ui.ActivityHelper;
import com.alipay.mobile.monitor.api.MonitorFactory;
import com.alipay.mobilelbs.biz.core.model.DiagnosableListener;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationQualityReport;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 定位诊断
 */
public final class LocationDiagnostics {
    private static final String TAG = "LBSLogUtil";

    /**
     * Refresh window of 5000 ms; calls to updateEnvironmentInfo that fall inside it leave the
     * snapshot untouched.
     */
    private static final long REFRESH_INTERVAL_MS = TimeUnit.SECONDS.toMillis(5);

    /**
     * Holds the time the last refresh finished; starting at 0 makes the first call always refresh.
     */
    private static long lastUpdateTime = 0;
    private static String ssid = "";
    private static String bssid = "";
    private static String rssi = "";
    /**
     * "d|d" means no refresh has run yet; after a refresh it holds a code from getCellInfoState
     * such as "1|3", "p|p" or "e|e".
     */
    private static String cellState = "d|d";
    /**
     * Stays -1 until a QoS read succeeds; a failed read keeps the previous value.
     */
    private static int qosLevel = -1;
    /**
     * Cache for getLbsSdkVersion; while it is empty, the next call fetches the version again.
     */
    private static String sdkVersion = "";
    private static String networkType = "";

    public static void updateEnvironmentInfo() {
        long currentTime = System.currentTimeMillis();

        // Example: if the last refresh ended at 10,000 ms, a call at 14,000 is skipped (4,000 <
        // 5,000) and a call at 15,000 refreshes.
        if (currentTime - lastUpdateTime >= REFRESH_INTERVAL_MS) {
            LoggerFactory.getTraceLogger().info(TAG, "updateEnvironmentInfo, start");
            lastUpdateTime = currentTime;

            // A null WifiInfo clears all three Wi-Fi fields, so values from an earlier connection
            // are not reported with the new snapshot.
            WifiInfo wifiInfo = getWifiInfo();
            if (wifiInfo != null) {
                ssid = wifiInfo.getSSID();
                bssid = wifiInfo.getBSSID();
                rssi = String.valueOf(wifiInfo.getRssi());
            } else {
                ssid = "";
                bssid = "";
                rssi = "";
            }

            cellState = getCellInfoState();

            networkType = getNetworkTypeName();

            // Wrapped separately so a QoS failure only skips qosLevel; the other fields are
            // already updated.
            try {
                LoggerFactory.getTraceLogger().info(TAG, "updateEnvironmentInfo, mark amnet");
                qosLevel = AlipayQosService.getInstance().getQosLevel();
            } catch (Throwable throwable) {
                LoggerFactory.getTraceLogger().error(TAG, "updateEnvironmentInfo, amnet: " + throwable);
            }

            long nowTime = System.currentTimeMillis();
            // Resetting the timestamp to the end time measures the window from the finish of the
            // refresh; a refresh that starts at 20,000 and takes 300 ms allows the next one at
            // 25,300.
            lastUpdateTime = nowTime;

            LoggerFactory.getTraceLogger().info(TAG, "updateEnvironmentInfo, cost: " + (nowTime - currentTime));
        }
    }

    /**
     * Returns null when the context is missing, a permission check fails, WifiManager is
     * unavailable or any call throws.
     */
    private static WifiInfo getWifiInfo() {
        WifiInfo info = null;
        try {
            Context applicationContext = LauncherApplicationAgent.getInstance().getApplicationContext();
            if (applicationContext == null) {
                LoggerFactory.getTraceLogger().error(TAG, "getWifiInfo context == null");
            } else {
                String[] permissions = new String[] {"android.permission.ACCESS_NETWORK_STATE", "android.permission.INTERNET"};
                if (hasPermissions(applicationContext, permissions)) {
                    WifiManager wifiManager = (WifiManager) applicationContext.getSystemService(Context.WIFI_SERVICE);
                    if (wifiManager == null) {
                        LoggerFactory.getTraceLogger().error(TAG, "getWifiInfo wifiManager == null");
                    } else {
                        info = wifiManager.getConnectionInfo();
                    }
                }
            }
        } catch (Throwable e) {
            LoggerFactory.getTraceLogger().error(TAG, e);
        }
        return info;
    }

    /**
     * Returns the first three characters of the network operator string, which Android defines as
     * MCC followed by MNC, or "-1" when the context, permission, manager or operator is missing.
     */
    public static String getMcc() {
        String mcc = "-1";
        try {
            Context applicationContext = LauncherApplicationAgent.getInstance().getApplicationContext();
            if (applicationContext == null) {
                LoggerFactory.getTraceLogger().error(TAG, "getMcc context == null");
            } else {
                if (hasPermissions(applicationContext, "android.permission.ACCESS_COARSE_LOCATION")) {
                    TelephonyManager telephonyManager = (TelephonyManager) applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
                    if (telephonyManager == null) {
                        LoggerFactory.getTraceLogger().error(TAG, "getMcc telephonyManager == null");
                    } else {
                        String operator = telephonyManager.getNetworkOperator();
                        if (TextUtils.isEmpty(operator)) {
                            LoggerFactory.getTraceLogger().error(TAG, "getMcc operator == null");
                        } else {
                            // Example: operator "12345" gives "123". An operator shorter than
                            // three characters throws here, and the catch turns that into "-1".
                            mcc = operator.substring(0, 3);
                            LoggerFactory.getTraceLogger().error(TAG, "getMcc mcc=" + mcc);
                        }
                    }
                }
            }
        } catch (Throwable e) {
            LoggerFactory.getTraceLogger().error(TAG, e);
            mcc = "-1";
        }
        return mcc;
    }

    /**
     * Maps the NetworkUtils codes 1 to 4 to readable names; any other code becomes "invalid".
     */
    private static String getNetworkTypeName() {
        String networkTypeName;
        Context applicationContext = LauncherApplicationAgent.getInstance().getApplicationContext();
        int networkType = NetworkUtils.getNetworkType(applicationContext);
        switch (networkType) {
            case 1:
                networkTypeName = "2G";
                break;
            case 2:
                networkTypeName = "3G";
                break;
            case 3:
                networkTypeName = "wifi";
                break;
            case 4:
                networkTypeName = "4G";
                break;
            default:
                networkTypeName = "invalid";
                break;
        }
        return networkTypeName;
    }

    @SuppressWarnings("MissingPermission")
    private static String getCellInfoState() {
        String cellInfoState = "n|n";
        try {
            Context applicationContext = LauncherApplicationAgent.getInstance().getApplicationContext();
            if (applicationContext == null) {
                LoggerFactory.getTraceLogger().error(TAG, "getCellInfoState context == null");
            } else {
                // All three permissions must be granted; hasPermissions stops at the first one
                // denied.
                String[] permissions = new String[] {
                        "android.permission.ACCESS_NETWORK_STATE",
                        "android.permission.INTERNET",
                        "android.permission.ACCESS_COARSE_LOCATION"};
                if (!hasPermissions(applicationContext, permissions)) {
                    cellInfoState = "p|p";
                } else {
                    TelephonyManager telephonyManager = (TelephonyManager) applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
                    if (telephonyManager == null) {
                        LoggerFactory.getTraceLogger().error(TAG, "getCellInfoState telephonyManager == null");
                        cellInfoState = "t|t";
                    } else {
                        int currentInfoCount = 0;
                        CellLocation currentInfo = telephonyManager.getCellLocation();
                        if (currentInfo != null) {
                            // The serving cell counts only as present (1) or absent (0).
                            currentInfoCount = 1;
                        }
                        int neighbouringInfoCount = 0;
                        List<NeighboringCellInfo> neighbouringCellInfo = telephonyManager.getNeighboringCellInfo();
                        // A null list and an empty list both leave the neighbour count at 0.
                        if (neighbouringCellInfo != null && neighbouringCellInfo.size() > 0) {
                            neighbouringInfoCount = neighbouringCellInfo.size();
                        }
                        cellInfoState = currentInfoCount + "|" + neighbouringInfoCount;
                        LoggerFactory.getTraceLogger().info(TAG, "getCellInfoState: " + cellInfoState);
                    }
                }
            }
        } catch (Throwable e) {
            LoggerFactory.getTraceLogger().error(TAG, e);
            cellInfoState = "e|e";
        }
        return cellInfoState;
    }

    /**
     * Returns "T" or "F". On API 23 and above it checks the runtime grant for coarse location.
     * Below that it reports whether the GPS or network provider is enabled instead.
     */
    public static String hasLocationPermission() {
        String hasPermission = "F";
        try {
            Context applicationContext = LauncherApplicationAgent.getInstance().getApplicationContext();
            if (applicationContext == null) {
                return hasPermission;
            } else {
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (android.support.v4.content.ContextCompat.checkSelfPermission(
                            applicationContext,
                            android.Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
                        hasPermission = "T";
                    }
                } else {
                    // Pre-M permissions are granted at install time, so provider state is used as
                    // the signal here.
                    if (isLocationProviderEnabled()) {
                        hasPermission = "T";
                    }
                }
            }
        } catch (Throwable e) {
            LoggerFactory.getTraceLogger().error(TAG, e);
        }
        return hasPermission;
    }

    /**
     * Relies on the caller having checked the context for null; this method has no catch of its
     * own.
     */
    private static boolean isLocationProviderEnabled() {
        boolean ret = false;
        Context applicationContext = LauncherApplicationAgent.getInstance().getApplicationContext();
        LocationManager locationManager = (LocationManager) applicationContext.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            ret = gpsEnabled || networkEnabled;
        }
        return ret;
    }

    /**
     * 是否在后台
     *
     * @return T:后台; F:前台
     */
    public static String isAppInBackground() {
        // Converts the boolean into the "T"/"F" convention used by the other diagnostics here.
        boolean isAppInBg = ActivityHelper.isBackgroundRunning();
        if (isAppInBg) {
            return "T";
        } else {
            return "F";
        }
    }


    /**
     * 耗电埋点
     *
     * @param isRequest  true,请求定位;false,取消定位
     * @param isOnceLoc  true,单次定位;false,连续定位
     * @param timeout    超时时间
     * @param cacheTime  缓存时间
     * @param bizType    调用的业务场景
     * @param gpsEnabled 用户是否打开gps定位
     * @param isNeedSpeed 是否需要速度信息
     * @param h5Flag 是否从H5请求
     * @param option   定位参数
     *
     *  @return false 不在耗电采样区间内; true 在耗电采样区间内，进行埋点
     */
    public static boolean recordLocationPowerConsume(LBSLocationListener bizLocationListener, boolean isRequest, boolean isOnceLoc, long timeout, long cacheTime,  String bizType, boolean gpsEnabled, boolean isNeedSpeed, String h5Flag,AMapLocationClientOption option) {
        // The source tag is chosen in this order: the listener's diagnose info if it implements
        // DiagnosableListener, otherwise the listener's class name, otherwise bizType when the
        // result is empty or the listener is null.
        try {
            String source = null;
            if (bizLocationListener != null) {
                if (bizLocationListener instanceof DiagnosableListener) {
                    source = ((DiagnosableListener)bizLocationListener).getDiagnoseInfo();
                } else {
                    source = bizLocationListener.getClass().getName();
                }
            }

            if (TextUtils.isEmpty(source)) {
                source = bizType;
            }
            boolean isPowerConsumeAccept = true;
            // Only requests go through the monitor's sampling decision; removals always count as
            // accepted and are always recorded.
            if (isRequest) {
                isPowerConsumeAccept = MonitorFactory.getMonitorContext()
                    .isPowerConsumeAccept(BatteryID.LOCATION, source);
            }
            if (isPowerConsumeAccept) {
                // Each sampled event is sent to the monitor as a single BatteryModel carrying
                // these string parameters.
                BatteryModel batteryModel = BatteryModel.obtain(
                        BatteryID.LOCATION, 0L, source);
                batteryModel.putParam("from", "LBS");
                batteryModel.putParam("method", isRequest ? "request" : "remove");
                batteryModel.putParam("mode", isOnceLoc ? "once" : "continius");
                batteryModel.putParam("overTime", String.valueOf(timeout));
                batteryModel.putParam("cacheTime", String.valueOf(cacheTime));
                batteryModel.putParam("bizType", bizType);
                batteryModel.putParam("gpsEnable", gpsEnabled ? "T" : "F");
                batteryModel.putParam("needSpeed", isNeedSpeed ? "T" : "F");
                batteryModel.putParam("h5Flag", h5Flag);
                // String.valueOf turns a null option into the text "null" rather than throwing.
                batteryModel.putParam("option", String.valueOf(option));

                MonitorFactory.getMonitorContext().notePowerConsume(batteryModel);

            }
            // Tells the caller whether this event fell inside the power sampling and was recorded.
            return isPowerConsumeAccept;
        } catch (Throwable e) {
            LoggerFactory.getTraceLogger().error(TAG, e);
            // A failure returns true, the same value as an accepted sample.
            return true;
        }
    }

    /**
     * Returns the cached value when one is present. Otherwise it builds an AMapLocationClient only
     * to read its version. If that throws or returns empty, the cache stays empty and the next
     * call tries again.
     */
    public static String getLbsSdkVersion() {
        if(!TextUtils.isEmpty(sdkVersion)){
            LoggerFactory.getTraceLogger().error(TAG, "getLBSSdkVersion = " + sdkVersion);
            return sdkVersion;
        }
        try {
            Context applicationContext = LauncherApplicationAgent.getInstance().getApplicationContext();
            AMapLocationClient aMapLocationClient = new AMapLocationClient(applicationContext);
            sdkVersion = aMapLocationClient.getVersion();
            LoggerFactory.getTraceLogger().error(TAG, "getLBSSdkVersion = " + sdkVersion);
        } catch (Throwable e) {
            LoggerFactory.getTraceLogger().error(TAG, e);
        }
        return sdkVersion;
    }

    /**
     * Returns "" for a null location, "exception" if reading the type throws, and otherwise the
     * numeric location type as text.
     */
    public static String getLocationType(AMapLocation aMapLocation) {
        String locationType = "";
        try {
            if (aMapLocation == null) {
                return locationType;
            }
            locationType = String.valueOf(aMapLocation.getLocationType());
        } catch (Throwable throwable) {
            LoggerFactory.getTraceLogger().error(TAG, throwable);
            return "exception";
        }
        return locationType;
    }

    /**
     * Returns "" for a null location and "-1" when the result has no quality report. Unlike its
     * neighbours, it has no catch.
     */
    public static String getGpsStatus(AMapLocation aMapLocation) {
        String gpsStatus = "";
        if (aMapLocation == null) {
            return gpsStatus;
        }

        AMapLocationQualityReport qualityReport = aMapLocation.getLocationQualityReport();
        if (qualityReport == null) {
            return "-1";
        }
        gpsStatus = String.valueOf(qualityReport.getGPSStatus());
        return gpsStatus;
    }

    /**
     * Splits the detail on '#'. A single part is returned whole, and with two parts the second is
     * returned. With more parts, every non-empty part after the first is cut to four characters
     * and the parts are joined with "_". Returns "exception" if anything throws.
     */
    public static String getLocationDetailCode(AMapLocation aMapLocation) {
        String locationDetailCode = "";
        try {
            if (aMapLocation == null) {
                return locationDetailCode;
            }

            String detail = aMapLocation.getLocationDetail();
            if (detail == null) {
                return locationDetailCode;
            }

            // String.split drops trailing empty strings, so "#" alone yields zero parts, and
            // "a#bcdefg#xy#" yields three parts ["a","bcdefg","xy"], which becomes "bcde_xy".
            String[] details = detail.split("#");
            if (details.length == 0) {
                return locationDetailCode;
            } else if (details.length == 1) {
                locationDetailCode = details[0];
            } else if (details.length == 2) {
                locationDetailCode = details[1];
            } else {
                StringBuilder buffer = new StringBuilder();
                // Starting at 1 skips the first part in the multi-part case, the same as the
                // two-part branch does.
                for (int index = 1; index < details.length; index++) {
                    String temp = details[index];
                    // Empty inner parts are skipped so no doubled separators appear, e.g.
                    // "a##bc#d" gives "bc_d".
                    if (temp.length() == 0) {
                        continue;
                    }

                    if (temp.length() < 4) {
                        if (buffer.length() > 0) {
                            buffer.append("_");
                        }
                        buffer.append(temp);
                    } else {
                        String sub = temp.substring(0, 4);
                        if (buffer.length() > 0) {
                            buffer.append("_");
                        }
                        buffer.append(sub);
                    }
                }
                locationDetailCode = buffer.toString();
            }
        } catch (Throwable throwable) {
            LoggerFactory.getTraceLogger().error(TAG, throwable);
            return "exception";
        }
        return locationDetailCode;
    }

    // true: has permissions
    private static boolean hasPermissions(Context context, String... permissions) {
        // An empty argument list returns false. On API 23 and above every permission must be
        // granted. Below 23 it returns true without checking, since permissions are granted at
        // install time there.
        if (permissions.length == 0) {
            LoggerFactory.getTraceLogger().info(TAG, "hasAuthoritiesOnLarger23, str == null");
            return false;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                for (String permission : permissions) {
                    // The first denied permission ends the check with false, and later permissions
                    // are not examined.
                    if (ContextCompat.checkSelfPermission(
                            context, permission) == PackageManager.PERMISSION_DENIED) {
                        LoggerFactory.getTraceLogger().error(TAG, "does't has " + permission);
                        return false;
                    }
                }
                return true;
            } else {
                return true;
            }
        }
    }

    /**
     * Like the getters below, returns the value from the last updateEnvironmentInfo refresh, or
     * the initial value if none has run.
     */
    public static String getSsid() {
        return ssid;
    }

    public static String getBssid() {
        return bssid;
    }

    public static String getRssi() {
        return rssi;
    }

    public static String getCellState() {
        return cellState;
    }

    /**
     * Returns "-1" until a QoS read in updateEnvironmentInfo has succeeded.
     */
    public static String getQosLevel2() {
        return String.valueOf(qosLevel);
    }

    public static String getNetworkType() {
        return networkType;
    }
}
