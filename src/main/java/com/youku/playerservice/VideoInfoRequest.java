package com.youku.playerservice;

import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.playerservice.error.VideoRequestError;

/**
 * Fetches the video info (streams, duration) for a play request. A host may supply its own
 * through a Factory; otherwise the player uses UpsVideoInfoRequest.
 */
public interface VideoInfoRequest {

    /**
     * Lets a host supply its own request per play instead of UpsVideoInfoRequest.
     */
    interface Factory {
        VideoInfoRequest createVideoInfoRequest(PlayVideoInfo playVideoInfo);
    }

    /**
     * Result of one request: the fetched info on success, the request's error on failure.
     */
    interface Callback {
        void onSuccess(SdkVideoInfo videoInfo);

        void onFailure(VideoRequestError error);
    }

    void request(PlayVideoInfo playVideoInfo, Callback callback);

    /** After cancel the callback is not called. */
    void cancel();
}
