/*
 * Plain stand-in for mPaaS's native crash handler (host program): it keeps the upload listener;
 * with no native crash handler in this host, no crash log is ever handed to it.
 */
package com.alipay.mobile.common.nativecrash;

public class NativeCrashHandlerApi {
    private static OnNativeCrashUploadListener listener;

    public interface OnNativeCrashUploadListener {
        void onUpload(String log);
    }

    public static void setOnNativeCrashUploadListener(OnNativeCrashUploadListener l) {
        listener = l;
    }
}
