/*
 * Treats any build without the debuggable flag as a release build.
 */
package com.app.nanjing.metro.launcher.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * 是否发布包:应用不可调试即为发布包。
 */
public class ReleaseUtil {

    public static boolean isRelease(Context context) {
        // Bitmask test: a zero result means FLAG_DEBUGGABLE is not set.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
    }
}
