/*
 * Plays a video through BasePlayerImpl under Robolectric and checks the player's state numbers,
 * its positions and the exact order of listener callbacks. A proxy listener added in createPlayer
 * appends each callback's method name to events, so tests compare whole sequences. Video info
 * comes either from hostVideoInfo's request factory, which answers synchronously, or from a URL
 * set on the PlayVideoInfo. Simulated time moves only when run advances the main looper, so a
 * player call that posts work must be followed by run before its effect is asserted.
 */
package com.youku.playerservice;

import com.youku.playerservice.data.BitStream;
import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.playerservice.util.DefinitionInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A host plays a video through the player and its native player, and hears each event. */
@RunWith(RobolectricTestRunner.class)
public class BasePlayerImplTest {
    /**
     * A new instance is made per test, so each test starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();
    private BasePlayerImpl player;

    @Before
    public void createPlayer() {
        player = new BasePlayerImpl(RuntimeEnvironment.getApplication(), new PlayerConfig());
        player.addPlayEventListener((PlayEventListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {PlayEventListener.class}, (proxy, method, args) -> {
                    // Position updates are left out so the expected lists hold only discrete
                    // events and do not depend on how far the clock was advanced.
                    if (!method.getName().equals("onCurrentPositionUpdate")) {
                        events.add(method.getName());
                    }
                    // A boolean method given null would fail on unboxing, so it gets false; void
                    // and other methods get null.
                    return method.getReturnType() == boolean.class ? false : null;
                }));
    }

    /** The host's own video-info request: a 10 s video in three qualities, playing in HD. */
    private void hostVideoInfo() {
        // The factory ignores its argument, and the request answers inside request() itself, so
        // success is reported without any network or looper step.
        player.setRequestFactory(playVideoInfo -> new VideoInfoRequest() {
            @Override
            public void request(PlayVideoInfo info, Callback callback) {
                SdkVideoInfo videoInfo = new SdkVideoInfo();
                videoInfo.setVid(info.getVid());
                videoInfo.setDuration(10000);
                for (int quality : new int[] {2, 1, 0}) {
                    videoInfo.getBitStreamList().add(new BitStream(quality, "guoyu"));
                }
                // Index 1 of the list built in the order 2, 1, 0 is quality 1, which matches the
                // current quality set next.
                videoInfo.setCurrentBitStream(videoInfo.getBitStreamList().get(1));
                videoInfo.setCurrentQuality(1);
                callback.onSuccess(videoInfo);
            }

            @Override
            public void cancel() {
            }
        });
    }

    private static void run(long millis) {
        // idleFor moves the paused main looper's clock by millis and runs every task due by then;
        // run(0) runs only what is already due.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void playsPausesSeeksSwitchesDefinitionStopsAndReleases() {
        hostVideoInfo();
        player.playVideo(new PlayVideoInfo("XMTAwMDAw"));
        run(0);
        assertEquals(6, player.getCurrentState());
        assertEquals(10000, player.getDuration());
        run(2000);
        assertEquals(2000, player.getVideoInfo().getProgress());

        player.pause();
        run(2000);
        assertFalse(player.isPlaying());
        assertEquals(2000, player.getCurrentPosition());
        player.start();
        run(1000);
        assertTrue(player.isPlaying());
        // 3000 is the 2000 before the pause plus the 1000 after start; the paused 2000 ms are not
        // counted.
        assertEquals(3000, player.getVideoInfo().getProgress());

        player.seekTo(8000);
        // isSeeking is already true before any looper run and clears once run(0) delivers the
        // seek.
        assertTrue(player.isSeeking());
        run(0);
        assertFalse(player.isSeeking());
        assertEquals(8000, player.getCurrentPosition());

        assertEquals(asList("超清", "高清", "标清"), player.getDefinition());
        // The quality is set on the video info first; switchDataSource then yields
        // onQualityChangeSuccess in the event list.
        player.getVideoInfo().setCurrentQuality(DefinitionInfo.getDefinitionQualityByString("标清"));
        player.switchDataSource();
        run(0);

        player.stop();
        assertEquals(11, player.getCurrentState());
        run(2000);
        assertEquals(0, player.getCurrentPosition());
        player.release();
        assertEquals(10, player.getCurrentState());
        // stop and release together give the two trailing onRelease entries.
        assertEquals(asList("onNewRequest", "onGetVideoInfoSuccess", "onStart", "onPrepared", "onRealVideoStart",
                "onPause", "onStart", "onSeekTo", "onSeekComplete", "onQualityChangeSuccess", "onRelease",
                "onRelease"), events);
    }

    @Test
    public void pendingStartInterceptorHoldsThePlayUntilTheHostStarts() {
        hostVideoInfo();
        // The interceptor only records "held" and never proceeds the chain, so play stays at state
        // 2 until the host calls start.
        player.addPendingStartInterceptor(chain -> events.add("held"));
        player.playVideo(new PlayVideoInfo("XMTAwMDAw"));
        run(1000);
        assertEquals(2, player.getCurrentState());

        player.start();
        run(0);
        assertEquals(6, player.getCurrentState());
        assertEquals(asList("onNewRequest", "onGetVideoInfoSuccess", "held", "onStart", "onPrepared",
                "onRealVideoStart"), events);
    }

    @Test
    public void failedVideoInfoLeavesNoSourceAndStartingThenIsAnError() {
        player.playVideo(new PlayVideoInfo("XMTAwMDAw"));
        run(0);
        assertEquals(3, player.getCurrentState());

        player.start();
        run(0);
        assertEquals(11, player.getCurrentState());
        assertEquals(asList("onNewRequest", "onGetVideoInfoFailed", "onStart", "onRelease", "onError"), events);
    }

    @Test
    public void directPlayOfAUrlMakesNoVideoInfoRequestAndStartsAtThePoint() {
        // The factory records "request" and returns null; its absence from the expected events
        // shows that a URL play never calls the factory.
        player.setRequestFactory(info -> {
            events.add("request");
            return null;
        });
        PlayVideoInfo info = new PlayVideoInfo("XMTAwMDAw");
        info.setUrl("http://localhost/XMTAwMDAw.m3u8");
        // The point of 4000 ms becomes the starting position seen after run(0).
        info.setPoint(4000);
        player.playVideo(info);
        run(0);
        assertEquals(6, player.getCurrentState());
        assertEquals(4000, player.getCurrentPosition());
        assertEquals(asList("onNewRequest", "onGetVideoInfoSuccess", "onStart", "onPrepared", "onRealVideoStart"), events);
    }
}
