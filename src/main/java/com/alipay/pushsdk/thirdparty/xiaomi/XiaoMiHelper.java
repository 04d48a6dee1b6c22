/*
 * Decides whether Xiaomi push should be used and caches the MiPush app credentials.
 * isShouldRegXiaoMi is true only when the manufacturer is Xiaomi and a MIUI version property is
 * present. It keeps that answer in a static Boolean for the life of the process, and an exception
 * during detection caches false. The MIUI check reads a system property by reflection on Android O
 * and later, and parses build.prop on older releases. initLogger installs one shared logger into
 * the MiPush SDK, and getAppId/getAppKey read and cache trimmed manifest meta-data.
 */
package com.alipay.pushsdk.thirdparty.xiaomi;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.alipay.pushsdk.util.MetaDataUtil;
import com.alipay.pushsdk.util.log.LogUtil;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Properties;

@TargetApi(Build.VERSION_CODES.DONUT)
public class XiaoMiHelper {
    public static LoggerInterface logger;

    private static String appId = null;
    private static String appKey = null;
    /**
     * null means not yet computed; once set, the value is returned without checking again. The
     * field is public, so other code can preset or clear it.
     */
    public static Boolean shouldRegXiaoMi = null;

    public static void initLogger(Context context) {
        // Double-checked under the class lock so the SDK logger is installed only once, even with
        // concurrent callers.
        if (logger == null) {
            synchronized (XiaoMiHelper.class) {
                if (logger == null) {
                    logger = new XiaoMiLogger();
                    Logger.setLogger(context, logger);
                }
            }
        }
    }

    public static String getAppId(Context context) throws PackageManager.NameNotFoundException {
        if (appId == null) {
            // Cached after the first successful read. If NameNotFoundException is thrown, the
            // field stays null and the next call reads again.
            appId = MetaDataUtil.getMetaData(context, "xiaomi_appid").trim();
        }
        return appId;
    }

    public static String getAppKey(Context context) throws PackageManager.NameNotFoundException {
        if (appKey == null) {
            appKey = MetaDataUtil.getMetaData(context, "xiaomi_appkey").trim();
        }
        return appKey;
    }

    public static boolean isShouldRegXiaoMi(Context context) {
        // A null context yields false and is not cached, so a later call with a real context still
        // runs detection.
        if (context == null) {
            return false;
        }

        if (shouldRegXiaoMi != null) {
            LogUtil.d("isShouldRegXiaoM get from mem shouldRegXiaoMi:" + shouldRegXiaoMi);
            return shouldRegXiaoMi;
        }

        try {
            if (!isXiaoMiDevice()) {
                LogUtil.d("isShouldRegXiaoM isMiPhoneAndMIUI is false");
                shouldRegXiaoMi = false;
            } else {
                LogUtil.d("isShouldRegXiaoM isHavePerm true");
                shouldRegXiaoMi = true;
            }
        } catch (Exception e) {
            // A detection failure caches false, so Xiaomi is not tried again for the rest of the
            // process.
            shouldRegXiaoMi = false;
            LogUtil.printErr(e);
        }
        return shouldRegXiaoMi;
    }

    public static boolean isXiaoMiDevice() {
        boolean isMiPhone = isXiaomiManufacturer();
        boolean isMIUI = isMiuiVersionPresent();
        // Both checks always run; for example, a device whose manufacturer is Xiaomi but has no
        // MIUI version property returns false.
        return isMiPhone && isMIUI;
    }

    private static boolean isXiaomiManufacturer() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    private static boolean isMiuiVersionPresent() {
        boolean result = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                // SystemProperties is a hidden platform class reached by reflection; because get
                // is static, the Class passed to invoke is ignored as a receiver. An unset or
                // empty value counts as not MIUI.
                Class preBuildClz = Class.forName("android.os.SystemProperties");
                Method method = preBuildClz.getDeclaredMethod("get", String.class);
                String miuiVersion = (String) method.invoke(preBuildClz, "ro.miui.ui.version.name");
                result = !TextUtils.isEmpty(miuiVersion);
            } catch (ClassNotFoundException e) {
                LogUtil.printErr(e);
            } catch (NoSuchMethodException e) {
                LogUtil.printErr(e);
            } catch (IllegalAccessException e) {
                LogUtil.printErr(e);
            } catch (InvocationTargetException e) {
                LogUtil.printErr(e);
            }
        } else {
            Properties properties = new Properties();
            FileInputStream fileInputStream = null;
            try {
                // getRootDirectory is the system partition; both the MIUI version code and the
                // version name must be non-empty.
                fileInputStream = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
                properties.load(fileInputStream);
                String buildVersionCode = properties.getProperty("ro.miui.ui.version.code");
                String buildVersionName = properties.getProperty("ro.miui.ui.version.name");
                result = !TextUtils.isEmpty(buildVersionCode) && !TextUtils.isEmpty(buildVersionName);
            } catch (Exception e) {
                LogUtil.printErr(e);
            } finally {
                // Runs in finally so the stream is closed even when opening succeeded but loading
                // threw.
                closeQuietly(fileInputStream);
            }
        }

        return result;
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                LogUtil.printErr(e);
            }
        }
    }

}
