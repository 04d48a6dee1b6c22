package com.alipay.mobile.tinyappcommon.ws;

/**
 * A tiny app's WebSocket connection, as the session registry holds it: closing ends it.
 */
public interface WebSocketSession {
    /**
     * Closing is the only thing the registry asks of a session.
     */
    void close();
}
