/*
 * Implementers also receive onStartLoading and onEndLoading through the inherited loading
 * listener. Within this code, StartLoadingInterceptor calls onStartLoading after setting the
 * player's state to 8, CompleteInterceptor calls onCompletion, ErrorInterceptor calls onError and
 * NoTrackStartLoadingInterceptor calls onNoTrackStartLoading.
 */
package com.youku.playerservice;

import android.media.MediaPlayer;

import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.playerservice.error.VideoRequestError;
import com.youku.uplayer.AssSubtitle;
import com.youku.uplayer.OnLoadingStatusListener;

/**
 * Play events the player sends to a host: request, info, start, pause, seek, loading, ads,
 * quality, completion, errors and release.
 */
public interface PlayEventListener extends OnLoadingStatusListener {
    void onCountUpdate(int count);

    boolean onStartPlayAD(int adType);

    boolean onEndPlayAD(int adType);

    void onBufferingUpdate(MediaPlayer mp, int percent);

    /**
     * Called by CompleteInterceptor with the MediaPlayer that chain was built with.
     */
    void onCompletion(MediaPlayer mp);

    void onCurrentPositionUpdate(int currentPosition, int buffer);

    /**
     * ErrorInterceptor ignores this result and calls every listener regardless.
     */
    boolean onError(MediaPlayer mp, int what, int extra);

    boolean onStartPlayMidAD(int adType);

    boolean onEndPlayMidAD(int adType);

    void onLoadingMidADStart();

    void onPrepared(MediaPlayer mp);

    void onQualityChangeSuccess();

    void onQualitySmoothChangeFail();

    void onRealVideoStart();

    void onSeekComplete(MediaPlayer mp);

    void onVideoSizeChanged(MediaPlayer mp, int width, int height);

    void onNewRequest(PlayVideoInfo playVideoInfo);

    void onGetVideoInfoSuccess(SdkVideoInfo videoInfo);

    void onGetVideoInfoFailed(VideoRequestError error);

    void onStart();

    void onPause();

    void onRelease();

    void onSeekTo();

    void onRePlay();

    void onPlayerDestroy();

    void onChangeLanguage(String code, String name);

    void onPreparing();

    void onSpeedUpdate(int speed);

    void onPlayHeartSixtyInterval();

    void onPlayHeartTwentyInterval();

    void onTimeOut();

    void onNotifyChangeVideoQuality();

    /**
     * Sent by NoTrackStartLoadingInterceptor unless the player's state is 10 or 11. Unlike
     * onStartLoading, it leaves the state unchanged.
     */
    void onNoTrackStartLoading();

    void onNoTrackEndLoading();

    boolean onStartPlayPostAD(int adType);

    boolean onEndPlayPostAD(int adType);

    void onRealVideoCompletion();

    void onVideoSliceStart(int duration, int sliceType);

    void onVideoSliceEnd(int position, int sliceType);

    void onSubtitleUpdate(AssSubtitle assSubtitle);
}
