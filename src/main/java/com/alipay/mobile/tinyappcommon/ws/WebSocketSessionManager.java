/*
 * Keeps one process-wide map from app id to WebSocketSession, reached through a lazily created
 * singleton. Putting under an existing id replaces the stored session, and removing takes the
 * session out and closes it.
 */
package com.alipay.mobile.tinyappcommon.ws;

import java.util.HashMap;

public class WebSocketSessionManager {
    private HashMap<String, WebSocketSession> sessions = new HashMap<>();
    private static WebSocketSessionManager instance = null;

    public static final WebSocketSessionManager getInstance() {
        if(instance != null) {
            return instance;
        } else {
            // The second null check inside the lock stops two racing threads from each creating an
            // instance.
            synchronized(WebSocketSessionManager.class) {
                if(instance == null) {
                    instance = new WebSocketSessionManager();
                }
            }

            return instance;
        }
    }

    public final synchronized void putSession(String appId, WebSocketSession webSocketSession) {
        this.sessions.put(appId, webSocketSession);
    }

    public final WebSocketSession getSession(String appId) {
        return this.sessions.get(appId);
    }

    /**
     * Returns true only when a non-null session was stored under appId. That session is closed
     * after it leaves the map, and false means there was nothing to close.
     */
    public final synchronized boolean removeSession(String appId) {
        WebSocketSession session = this.sessions.remove(appId);
        boolean removed;
        if(session == null) {
            removed = false;
        } else {
            session.close();
            removed = true;
        }

        return removed;
    }
}
