/*
 * Stand-in for the Youku native player's loading listener (outside code that can't be had).
 */
package com.youku.uplayer;

public interface OnLoadingStatusListener {
    void onStartLoading();

    void onEndLoading(Object obj);
}
