/*
 * Submits two requests, releases the processor, then submits a third, and checks the callback
 * order on the main looper: ready first, then each result in submission order. process tags each
 * result with whether it ran on a thread named filter_thread, so "A@true" proves both the
 * upper-casing and the thread.
 */
package com.ant.imagefilter.process;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A filter processor on its own EGL thread, as an image filter subclasses it. */
@RunWith(RobolectricTestRunner.class)
public class GPUProcessorTest {
    @Test
    public void runsRequestsInOrderOnItsThreadAfterInit() throws Exception {
        final List<String> events = new ArrayList<>();
        final AtomicBoolean released = new AtomicBoolean();
        GPUProcessor<String, String> processor = new GPUProcessor<String, String>(new GPUProcessor.Callback<String, String>() {
            @Override
            public void onReady() {
                events.add("ready");
            }

            @Override
            public void onResult(String result) {
                events.add(result);
            }
        }, Looper.getMainLooper()) {
            @Override
            protected String process(String request) {
                return request.toUpperCase() + "@" + Thread.currentThread().getName().startsWith("filter_thread");
            }

            @Override
            protected void onRelease() {
                released.set(true);
            }
        };
        processor.submit("a");
        processor.submit("b");
        processor.release();
        processor.submit("c");
        // Up to 500 rounds of idle and a 10 ms sleep, ending once onRelease has run and three
        // events have arrived.
        for (int i = 0; i < 500 && !(released.get() && events.size() == 3); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A short extra wait and idle, so a result for c delivered late would still land in events
        // and break the equality.
        Thread.sleep(50);
        shadowOf(getMainLooper()).idle();
        // Requests after release() never run.
        assertEquals(Arrays.asList("ready", "A@true", "B@true"), events);
    }
}
