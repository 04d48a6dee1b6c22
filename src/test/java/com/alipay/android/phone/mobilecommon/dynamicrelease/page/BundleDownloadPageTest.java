/*
 * Exercises the bundle download page the way a feature would use it: open starts it through
 * BundleDownloadPage.startPage with a config and a callback, takes the launch intent the shadow
 * application recorded, and builds the activity from that intent. The callback turns each report
 * into a string in a blocking queue, and tests poll that queue with a timeout. waitFor alternates
 * draining the main looper with short sleeps, so that work posted from other threads gets to run
 * before the page's state is checked. The tests cover finishing by the button and by back, ending
 * a recreated page, and a bundle that cannot be downloaded.
 */
package com.alipay.android.phone.mobilecommon.dynamicrelease.page;

import android.content.Intent;
import android.widget.TextView;

import com.alipay.android.phone.mobilecommon.dynamicrelease.Ids;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The page a feature opens to download and install the bundles it needs. */
@RunWith(RobolectricTestRunner.class)
public class BundleDownloadPageTest {
    /**
     * Each entry is either "finish" or the error code and message joined by a space; a blocking
     * queue lets poll wait up to five seconds for a report to arrive.
     */
    private final BlockingQueue<String> results = new LinkedBlockingQueue<>();
    /**
     * Holds the controller from the latest open; the recreate test reads the rebuilt activity back
     * through it with get().
     */
    private ActivityController<BundleDownloadPage> controller;

    private BundleDownloadPage open(String... bundles) {
        BundleDownloadPageConfig config = new BundleDownloadPageConfig();
        config.title = "地图插件";
        config.bundleNames = new ArrayList<>(Arrays.asList(bundles));
        BundleDownloadPage.startPage(config, new BundleDownloadPageCallback() {
            @Override
            public void onFinish() {
                results.add("finish");
            }

            @Override
            public void onErrExit(int errCode, String errMsg) {
                results.add(errCode + " " + errMsg);
            }
        });
        // startPage only asks for the launch, so the intent carrying the config has to be taken
        // from the recorded started activities; without it buildActivity would have no page
        // settings.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        controller = Robolectric.buildActivity(BundleDownloadPage.class, intent).setup();
        return controller.get();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds; it returns quietly on a timeout, which
        // is why every caller asserts the condition again afterwards.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Starts the install and waits for its finish state. */
    private static void install(BundleDownloadPage page) throws InterruptedException {
        TextView title = page.findViewById(Ids.title);
        page.findViewById(Ids.mainButton).performClick();
        // The title changing to the finished text is the only signal the test has that the install
        // has ended.
        waitFor(() -> title.getText().toString().equals("插件安装完成"));
        assertEquals("插件安装完成", title.getText().toString());
    }

    @Test
    public void installsPresentBundleAndReportsFinish() throws Exception {
        BundleDownloadPage page = open("launcher");
        TextView title = page.findViewById(Ids.title);
        assertEquals("地图插件", title.getText().toString());

        install(page);
        // Once the install is done, the main button switches to its finish label, and the next
        // click on it closes the page.
        assertEquals("完成", ((TextView) page.findViewById(Ids.mainButton)).getText().toString());

        page.findViewById(Ids.mainButton).performClick();
        assertTrue(page.isFinishing());
        // The result is polled only after destroy, with a five-second wait, so the check holds
        // whether the callback fires when the page finishes or when it is destroyed.
        controller.pause().stop().destroy();
        assertEquals("finish", results.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void backAfterTheInstallAlsoReportsFinish() throws Exception {
        BundleDownloadPage page = open("launcher");
        install(page);

        // Back instead of the button must lead to the same "finish" report.
        page.onBackPressed();
        controller.pause().stop().destroy();
        assertEquals("finish", results.poll(5, TimeUnit.SECONDS));
    }

    /** A page recreated with its token has no callback left; ending it reports to no one, without a crash. */
    @Test
    public void aRecreatedPageEndsWithoutItsCallback() throws Exception {
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Any exception thrown on any thread is recorded here instead of ending the run; the
        // previous handler is put back in the finally block so that later tests are unaffected.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            open("launcher");
            // recreate replaces the activity with a new instance built from the same intent, which
            // carries the page's token.
            controller.recreate();
            install(controller.get());
            controller.get().findViewById(Ids.mainButton).performClick();
            controller.pause().stop().destroy();
            // Half a second gives any thread still working a chance to throw before the list is
            // checked; comparing against "[]" prints the crashes if there are any.
            Thread.sleep(500);
            assertEquals("[]", crashes.toString());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    @Test
    public void missingBundleEndsWithDownloadError() throws Exception {
        BundleDownloadPage page = open("nosuchbundle");
        page.findViewById(Ids.mainButton).performClick();
        shadowOf(getMainLooper()).idle();
        // The expected text is onErrExit's code and message as open joins them: 102, then "cpn
        // download error:102".
        assertEquals("102 cpn download error:102", results.poll(5, TimeUnit.SECONDS));
        // The page may finish after the report has been queued, so its finishing is waited for on
        // its own.
        waitFor(page::isFinishing);
        assertTrue(page.isFinishing());
    }
}
