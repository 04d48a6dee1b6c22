package com.alipay.android.phone.mobilesdk.apm.anr;

/**
 * The one ANR scan, run on the APM timer thread.
 */
final class ANRScanTask implements Runnable {
    @Override
    public final void run() {
        // Each run uses a fresh scanner, so no state carries over between scans.
        new ANRScanner().scan();
    }
}
