/*
 * Best-effort device info readers. Each method wraps its system call in a try block and returns an
 * empty string when the value is missing or the call throws, so callers only ever get a string,
 * never an exception. Storage sizes come back already formatted for display.
 */
package com.app.nanjing.metro.launcher.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 设备信息:IP、IMEI、MAC、存储空间。取不到的值返回空串,不抛异常。
 */
public class DeviceUtil {

    /**
     * 第一个非回环的 IPv4 地址。
     */
    public static String getIpAddress(Context context) {
        try {
            // Returns from the first interface, in enumeration order, that has a match, so the
            // result can differ between Wi-Fi and mobile data.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    // IPv6 addresses are skipped, and so is loopback, which rules out 127.0.0.1.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
        }
        // Reached when there are no interfaces, none has a non-loopback IPv4 address, or the
        // enumeration threw.
        return "";
    }

    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Without the phone-state permission getDeviceId throws a SecurityException, which the
            // catch turns into "".
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getMacAddress(Context context) {
        try {
            // Uses the application context to fetch the Wi-Fi service.
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 数据分区可用空间,如 "1.2 GB"。
     */
    public static String getAvailableStorage(Context context) {
        try {
            // Measures the internal data partition, not external storage.
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            // formatFileSize picks the unit and number format for the context's locale.
            return Formatter.formatFileSize(context, stat.getAvailableBytes());
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 数据分区总空间。
     */
    public static String getTotalStorage(Context context) {
        try {
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            return Formatter.formatFileSize(context, stat.getTotalBytes());
        } catch (Exception e) {
            return "";
        }
    }
}
