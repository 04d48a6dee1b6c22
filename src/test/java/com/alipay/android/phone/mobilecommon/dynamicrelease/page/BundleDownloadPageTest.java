package com.alipay.android.phone.mobilecommon.dynamicrelease.page;

import android.content.Intent;
import android.widget.TextView;

import com.alipay.android.phone.mobilecommon.dynamicrelease.Ids;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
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
     * A blocking queue lets each test wait up to 5 s for a callback instead of reading the result
     * at once.
     */
    private final BlockingQueue<String> results = new LinkedBlockingQueue<>();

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
        // startPage only starts an intent, so the activity is built from that same intent to
        // receive the config.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(BundleDownloadPage.class, intent).setup().get();
    }

    /**
     * Makes up to 500 rounds 10 ms apart, about 5 s, draining the main looper each round. It
     * returns quietly on timeout, so callers assert afterwards.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void installsPresentBundleAndReportsFinish() throws Exception {
        BundleDownloadPage page = open("launcher");
        TextView title = page.findViewById(Ids.title);
        assertEquals("地图插件", title.getText().toString());

        // The first click starts the install.
        page.findViewById(Ids.mainButton).performClick();
        waitFor(() -> title.getText().toString().equals("插件安装完成"));
        assertEquals("插件安装完成", title.getText().toString());
        assertEquals("完成", ((TextView) page.findViewById(Ids.mainButton)).getText().toString());

        // The same button now reads 完成, and a second click reports finish and closes the page.
        page.findViewById(Ids.mainButton).performClick();
        assertEquals("finish", results.poll(5, TimeUnit.SECONDS));
        assertTrue(page.isFinishing());
    }

    @Test
    public void missingBundleEndsWithDownloadError() throws Exception {
        BundleDownloadPage page = open("nosuchbundle");
        page.findViewById(Ids.mainButton).performClick();
        shadowOf(getMainLooper()).idle();
        // A bundle that can't be found ends in error code 102, and the code is repeated in the
        // message.
        assertEquals("102 cpn download error:102", results.poll(5, TimeUnit.SECONDS));
        waitFor(page::isFinishing);
        assertTrue(page.isFinishing());
    }
}
