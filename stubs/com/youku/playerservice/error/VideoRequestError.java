/*
 * Stand-in for the Youku video-info (UPS) request error (outside code that can't be had).
 */
package com.youku.playerservice.error;

import com.youku.playerservice.data.SdkVideoInfo;

public class VideoRequestError {
    private final SdkVideoInfo videoInfo;
    private int errorCode;

    public VideoRequestError(SdkVideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public SdkVideoInfo getVideoInfo() {
        return videoInfo;
    }
}
