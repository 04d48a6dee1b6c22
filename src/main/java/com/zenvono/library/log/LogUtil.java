package com.zenvono.library.log;

import android.util.Log;

import com.alipay.mobile.common.logging.api.LoggerFactory;

/**
 * Description：日志系统
 */
public class LogUtil {
    /**
     * Logcat output appears only when this is true; the trace logger always receives the message.
     */
    private static boolean debug = false;


    public static void info2(String tag, String msg) {
        if (debug) {
            // The tag argument is not used; every message goes out under the fixed tag
            // "ZenvoNoSdkLog".
            Log.i("ZenvoNoSdkLog",
                    msg);
        }
        LoggerFactory.getTraceLogger().info("ZenvoNoSdkLog",
                msg);

    }

    public static void error(String tag, String msg) {
        if (debug) {
            Log.e("ZenvoNoSdkLog",
                    msg);
        }
        LoggerFactory.getTraceLogger().info("ZenvoNoSdkLog",
                msg);


    }

}
