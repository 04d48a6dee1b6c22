package com.alipay.android.phone.mobilesdk.apm.anr;

import android.content.Context;
import android.text.TextUtils;

import com.alipay.android.phone.mobilecommon.dynamicrelease.DynamicReleaseApi;

/**
 * Checks on an ANR trace before it is reported.
 */
final class ANRUtil {
    /**
     * True when the trace holds the "main" thread with the given thread id (tid=1 in a trace) and
     * at least one stack frame under it.
     */
    static boolean isValidMainStack(int tid, String stack) {
        if (TextUtils.isEmpty(stack)) {
            return false;
        }
        boolean inMain = false;
        // Thread headers start with a quote; the frame lines that follow belong to that header
        // until the next one.
        for (String line : stack.split("\n")) {
            if (line.startsWith("\"")) {
                // The added space lets a tid at the end of the line match " tid=1 ", and the
                // spaces keep tid=1 from matching tid=12.
                inMain = line.startsWith("\"main\"") && (line + " ").contains(" tid=" + tid + " ");
            } else if (inMain && line.trim().startsWith("at ")) {
                return true;
            }
        }
        return false;
    }

    /** The bundles dynamic release installed in this run, joined by ","; null if none. */
    static String getBundleUpdates(Context context) {
        String updates = TextUtils.join(",", DynamicReleaseApi.getInstance(context).getInstalledBundles());
        // With no installed bundles the join is an empty string, which is returned as null.
        return updates.isEmpty() ? null : updates;
    }
}
