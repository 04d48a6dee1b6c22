/*
 * Shows that the session manager keeps one session per app id. Putting a second session replaces
 * the first without closing it. Removing the id closes the current session and returns true, and
 * removing it again returns false. Session counts close calls.
 */
package com.alipay.mobile.tinyappcommon.ws;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WebSocketSessionManagerTest {

    @Test
    public void keepsOneSessionPerAppAndClosesTheRemovedOne() {
        // A shared singleton, so this test uses its own app id and removes it at the end.
        WebSocketSessionManager manager = WebSocketSessionManager.getInstance();
        Session first = new Session();
        Session second = new Session();
        manager.putSession("2021000001", first);
        manager.putSession("2021000001", second);
        assertSame(second, manager.getSession("2021000001"));
        // The replaced session is not closed.
        assertEquals(0, first.closed);

        assertTrue(manager.removeSession("2021000001"));
        assertEquals(1, second.closed);
        assertNull(manager.getSession("2021000001"));
        assertFalse(manager.removeSession("2021000001"));
    }

    static class Session implements WebSocketSession {
        /**
         * Counts calls to close so the test can check exactly one close.
         */
        int closed;

        @Override
        public void close() {
            closed++;
        }
    }
}
