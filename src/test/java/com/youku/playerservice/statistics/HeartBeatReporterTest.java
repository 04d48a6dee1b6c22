/*
 * Builds a HeartBeatReporter on a player whose config answers "true" for every dynamic property,
 * and waits for its login state. It then feeds two position changes and checks that the AppMonitor
 * log holds exactly one heartbeat commit carrying the login, member and format fields.
 */
package com.youku.playerservice.statistics;

import com.youku.playerservice.BasePlayerImpl;
import com.youku.playerservice.PlayerConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A host reports play heartbeats from position changes, at most one a minute, with the user's state. */
@RunWith(RobolectricTestRunner.class)
public class HeartBeatReporterTest {

    @Test
    public void firstPositionChangeSendsAHeartBeatAndTheNextWaitsForTheInterval() throws Exception {
        PlayerConfig config = new PlayerConfig();
        config.setDynamicProperties(name -> "true");
        HeartBeatReporter reporter = new HeartBeatReporter(new BasePlayerImpl(RuntimeEnvironment.getApplication(), config));
        // Polls isLogin every 10 ms, up to 200 times (2 s); if it never turns true, the
        // isLogin=true check fails.
        for (int i = 0; i < 200 && !reporter.isLogin; i++) {
            Thread.sleep(10);
        }

        reporter.OnCurrentPositionChangeListener(1000);
        // The second change comes right after the first, so it must not add a commit.
        reporter.OnCurrentPositionChangeListener(2000);

        List<ShadowLog.LogItem> commits = ShadowLog.getLogsForTag("AppMonitor");
        assertEquals(1, commits.size());
        String commit = commits.get(0).msg;
        assertTrue(commit, commit.startsWith("commit vpm/playHeartbeat"));
        assertTrue(commit, commit.contains("isLogin=true") && commit.contains("memberType=vip"));
        assertTrue(commit, commit.contains("format=超清"));
    }
}
