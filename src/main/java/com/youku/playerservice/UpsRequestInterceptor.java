/*
 * Built per request with the player, a VideoInfoRequest and a PlayVideoInfo. When the chain
 * reaches it, it sends that stored PlayVideoInfo rather than the chain's param and routes the
 * callback's success or failure back into the player. It never calls proceed.
 */
package com.youku.playerservice;

import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.playerservice.error.VideoRequestError;

/**
 * Last step of a play request: sends the video-info request and hands its answer to the player.
 */
final class UpsRequestInterceptor implements Interceptor<PlayVideoInfo> {
    final BasePlayerImpl player;
    final VideoInfoRequest videoInfoRequest;
    final PlayVideoInfo playVideoInfo;

    UpsRequestInterceptor(BasePlayerImpl player, VideoInfoRequest videoInfoRequest, PlayVideoInfo playVideoInfo) {
        this.player = player;
        this.videoInfoRequest = videoInfoRequest;
        this.playVideoInfo = playVideoInfo;
    }

    @Override
    public final void intercept(RealInterceptionChain<PlayVideoInfo> chain) {
        // Nothing waits here: the answer reaches the player later, only through this callback.
        videoInfoRequest.request(playVideoInfo, new VideoInfoRequest.Callback() {
            @Override
            public void onSuccess(SdkVideoInfo videoInfo) {
                player.onGetVideoInfoSuccess(videoInfo);
            }

            @Override
            public void onFailure(VideoRequestError error) {
                player.onGetVideoInfoFailed(error);
            }
        });
    }
}
