/*
 * Stand-in for the Youku video-info (UPS) request error (outside code that can't be had).
 */
package com.youku.playerservice.error;

import com.youku.playerservice.data.SdkVideoInfo;

public class VideoRequestError {
    private final SdkVideoInfo videoInfo;

    public VideoRequestError(SdkVideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }

    public void setErrorCode(int errorCode) {
    }

    public SdkVideoInfo getVideoInfo() {
        return videoInfo;
    }
}
