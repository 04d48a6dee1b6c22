/*
 * Stand-in for the Youku native player's screenshot listener (outside code that can't be had).
 */
package com.youku.uplayer;

public interface OnScreenShotFinishListener {
    void onScreenShotFinished();

    void onScreenShotProgress(int percentage);

    void onScreenShotError(int errorCode);

    void onPreviewChange(Object object);

    void onPreviewEnd();
}
