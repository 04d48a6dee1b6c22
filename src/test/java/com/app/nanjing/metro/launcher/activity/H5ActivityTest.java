/*
 * Drives the in-app web page screen with Robolectric's shadow web view, which reports loads but
 * never runs any on its own. The screen is opened on one page URL, and the test checks that its
 * refresh header shows while a load is pending. Finishing the load hides the header. Pulling down
 * then loads the same URL again and hides the header once that reload finishes.
 */
package com.app.nanjing.metro.launcher.activity;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.app.nanjing.metro.launcher.R;
import com.app.nanjing.metro.launcher.util.Constant;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class H5ActivityTest {

    @Test
    public void loadsItsPageAndPullingDownReloadsIt() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), H5Activity.class).putExtra("url", Constant.tertiaryUrl);
        H5Activity activity = Robolectric.buildActivity(H5Activity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();

        SmartRefreshLayout refresh = activity.findViewById(R.id.refreshLayout);
        FrameLayout container = activity.findViewById(R.id.layout_webView);
        WebView page = (WebView) container.getChildAt(0);
        ShadowWebView shadowPage = shadowOf(page);
        // The screen must put its web view as the first child of its container and load the URL
        // passed in the "url" extra.
        assertEquals(Constant.tertiaryUrl, shadowPage.getLastLoadedUrl());
        View header = refresh.getChildAt(1); // shown while refreshing
        assertEquals(View.VISIBLE, header.getVisibility());

        // The first load is finished by hand, because the shadow does not yet finish loads by
        // itself; that is why the header was still showing.
        shadowPage.getWebViewClient().onPageFinished(page, Constant.tertiaryUrl);
        assertEquals(View.GONE, header.getVisibility());

        // From now on each load of the page finishes; the pull must load it again to stop.
        shadowPage.performSuccessfulPageLoadClientCallbacks();
        pullDown(refresh);
        assertEquals(View.VISIBLE, header.getVisibility());
        // Idling lets the reload's finished callback run, which turns the header off again.
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, header.getVisibility());
        assertEquals(Constant.tertiaryUrl, shadowPage.getLastLoadedUrl());
    }

    /**
     * Drags straight down the middle of the view, starting 10 px from its top and moving 200 dp in
     * two steps. With a density of 2 the drag is 400 px, so the finger goes from y 10 through 210
     * and lifts at 410, each event 50 ms after the one before.
     */
    private static void pullDown(View view) {
        long time = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float distance = 200 * view.getResources().getDisplayMetrics().density;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, x, 10 + distance / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, x, 10 + distance, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 150, MotionEvent.ACTION_UP, x, 10 + distance, 0));
    }
}
