/*
 * Checks when and what the ANR scanner reports, through the time of the last reported ANR that it
 * keeps under LAST_REPORT in MonitorSPPrivate. The first test resets the started flag, calls start
 * twice and polls until a scan has stored a time. The second test stores an hour-old time and
 * writes a traces file holding two process sections. It then points a fresh scanner at that file
 * by reflection and runs scan directly. Finally it checks the stored time and the report logged
 * under the MonitorLogger tag.
 */
package com.alipay.android.phone.mobilesdk.apm.anr;

import com.alipay.mobile.logmonitor.util.MonitorSPPrivate;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The APM's scan for a new ANR of this app, started once at client launch. */
@RunWith(RobolectricTestRunner.class)
public class ANRScannerTest {
    /**
     * Both tests share this preference key; reading it with a default of -1 tells "never stored"
     * apart from any real time.
     */
    private static final String LAST_REPORT = "ANRScanner.lastReport";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void startScansOnceOnTheApmTimer() throws Exception {
        // The started flag is static, so it is cleared first; otherwise a start from an earlier
        // test in the same JVM could leave this one doing nothing.
        ANRScanner.sStarted.set(false);
        long before = System.currentTimeMillis();
        ANRScanner.start();
        ANRScanner.start();
        // The scan runs off the test thread, so this polls every 10 ms for at most 500 rounds
        // (about 5 s) while the key is still below zero.
        for (int i = 0; i < 500 && MonitorSPPrivate.getInstance().getLong(LAST_REPORT, -1) < 0; i++) {
            Thread.sleep(10);
        }
        // The first scan reports nothing old: it stores now as the point new ANRs must follow.
        assertTrue(MonitorSPPrivate.getInstance().getLong(LAST_REPORT, -1) >= before);
    }

    @Test
    public void reportsTheNewMainThreadAnrOfThisApp() throws Exception {
        // Stored an hour back, so an ANR stamped with the current time counts as newer than the
        // last report.
        MonitorSPPrivate.getInstance().putLong(LAST_REPORT, System.currentTimeMillis() - 3600_000);
        // The time is formatted to whole seconds, and parsed back with the same pattern below, so
        // the expected stored value carries no milliseconds.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        File traces = tmp.newFile("traces.txt");
        try (FileOutputStream out = new FileOutputStream(traces)) {
            // Two sections: another app's blocked main thread, and this app's main thread stopped
            // in MainActivity.onResume; only the second may reach the report.
            out.write(("----- pid 100 at " + time + " -----\n"
                    + "Cmd line: com.other.app\n\"main\" prio=5 tid=1 Blocked\n  at com.other.A.b(A.java:1)\n"
                    + "----- end 100 -----\n"
                    + "----- pid 200 at " + time + " -----\n"
                    + "Cmd line: com.app.nanjing.metro\n\n"
                    + "\"main\" prio=5 tid=1 Blocked\n  | group=\"main\" sCount=1\n"
                    + "  at com.app.nanjing.metro.launcher.MainActivity.onResume(MainActivity.java:120)\n\n"
                    + "\"Signal Catcher\" daemon prio=5 tid=3 Runnable\n"
                    + "----- end 200 -----\n").getBytes("UTF-8"));
        }
        // The file is dated a minute ahead, so its modification time falls after the stored mark.
        traces.setLastModified(System.currentTimeMillis() + 60_000);
        ANRScanner scanner = new ANRScanner();
        // The traces path is a private field, set by reflection so that scan reads the temporary
        // file.
        Field path = ANRScanner.class.getDeclaredField("anrTracesPath");
        path.setAccessible(true);
        path.set(scanner, traces.getPath());

        // Called on the test thread, so the assertions below need no waiting.
        scanner.scan();

        long anrTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(time).getTime();
        // After reporting, the mark moves to the time in this app's section header.
        assertEquals(anrTime, MonitorSPPrivate.getInstance().getLong(LAST_REPORT, -1));
        // The first log entry under MonitorLogger is the report, which starts with its type and
        // code.
        String report = ShadowLog.getLogsForTag("MonitorLogger").get(0).msg;
        assertTrue(report, report.startsWith("BIZ_APM APM_ANR_TRACE 1000"));
        assertTrue(report, report.contains("MainActivity.onResume") && !report.contains("com.other"));
    }
}
