/*
 * Checks the cold start from end to end. The screen that the launch returns must be the main
 * screen, and the application agent in use must be the mock one. Each of the home, ticket and mine
 * tabs must be visible.
 */
package com.app.nanjing.metro.launcher;

import android.app.Activity;
import android.view.View;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.app.nanjing.metro.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** The application runs its agent; the launcher Activity's agent opens the main screen after the splash second. */
    @Test
    public void startOpensTheMainScreenWithItsThreeTabs() {
        Activity screen = AppStart.launch();
        assertTrue(LauncherApplicationAgent.getInstance() instanceof MockLauncherApplicationAgent);
        assertTrue(screen instanceof MainActivity);
        for (int tab : new int[]{R.id.ly_home, R.id.ly_ticket, R.id.ly_mine}) {
            assertEquals(View.VISIBLE, screen.findViewById(tab).getVisibility());
        }
    }
}
