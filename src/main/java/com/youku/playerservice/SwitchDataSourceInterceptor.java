package com.youku.playerservice;

import com.youku.playerservice.data.SdkVideoInfo;

/**
 * Last step of a source switch: hands the native player the stream of the info's current quality,
 * which it switches to and reports through onQualityChangeSuccess.
 */
final class SwitchDataSourceInterceptor implements Interceptor<Integer> {
    final BasePlayerImpl player;

    SwitchDataSourceInterceptor(BasePlayerImpl player) {
        this.player = player;
    }

    @Override
    public final void intercept(RealInterceptionChain<Integer> chain) {
        // Needs the video info already loaded. The stream flags come from it and the file type
        // from the play request.
        SdkVideoInfo videoInfo = player.getVideoInfo();
        player.mMediaPlayer.setDataSource(videoInfo.isHLS(), videoInfo.isDRMVideo(), true, false,
                videoInfo.isPanorama(), player.getPlayVideoInfo().getFileType());
    }
}
