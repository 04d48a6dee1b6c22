/*
 * Stand-in for the Youku native player's video combine listener (outside code that can't be had).
 */
package com.youku.uplayer;

public interface OnCombineVideoListener {
    void onCombineProgress(int progress);

    void onCombineVideoFinish();

    void onCombineError(int errorCode);
}
