/*
 * Stand-in for the Youku native media player (a device player that can't be had): nothing is
 * decoded or drawn. It keeps a play clock instead: start prepares the video info's stream and
 * reports prepared and main-video start, then the position every position-frequency ms (at the
 * play speed) until the info's duration is reached, which completes the play. Pause holds the
 * clock, seek moves it and reports the seek complete, a source switch while playing reports the
 * quality changed, stop and release end the play. Starting with no source reports error (1, 1).
 * Ads, VR, screenshots, video combining and the network statistics are not played or made.
 */
package com.youku.playerservice.player;

import android.content.res.AssetManager;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.TextureView;

import com.youku.playerservice.IDataSourceProcessor;
import com.youku.playerservice.PlayEventListener;
import com.youku.playerservice.PlayStatisticListener;
import com.youku.playerservice.PlayerConfig;
import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.playerservice.statistics.PlayTimeTrack;
import com.youku.uplayer.OnCombineVideoListener;
import com.youku.uplayer.OnLoadingStatusListener;
import com.youku.uplayer.OnNetworkErrorListener;
import com.youku.uplayer.OnNetworkSpeedPerMinute;
import com.youku.uplayer.OnScreenShotFinishListener;

import java.util.HashMap;
import java.util.Map;

public class BaseMediaPlayer implements SurfaceHolder.Callback, TextureView.SurfaceTextureListener {
    private static final int IDLE = 0;
    private static final int PLAYING = 1;
    private static final int PAUSED = 2;
    private static final int NOT_SUPPORTED = -1;

    PlayEventListener mOnErrorListener;
    private PlayEventListener preparedListener;
    private PlayEventListener realVideoStartListener;
    private PlayEventListener positionListener;
    private PlayEventListener seekCompleteListener;
    private PlayEventListener completionListener;
    private PlayEventListener realVideoCompletionListener;
    private PlayEventListener qualityChangeListener;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<Integer, String> properties = new HashMap<>();
    private IDataSourceProcessor dataSourceProcessor;
    private SdkVideoInfo videoInfo;
    private boolean hasSource;
    private int state = IDLE;
    private int duration;
    private int position;
    private int positionFrequency = 1000;
    private double playSpeed = 1;
    private int voiceStatus = 1;
    private boolean feedsMode;
    private int videoWidth;
    private int videoHeight;

    private final Runnable clock = new Runnable() {
        @Override
        public void run() {
            position += (int) (positionFrequency * playSpeed);
            if (duration > 0 && position >= duration) {
                position = duration;
            }
            if (positionListener != null) {
                positionListener.onCurrentPositionUpdate(position, position);
            }
            if (duration > 0 && position >= duration) {
                state = IDLE;
                if (realVideoCompletionListener != null) {
                    realVideoCompletionListener.onRealVideoCompletion();
                }
                if (completionListener != null) {
                    completionListener.onCompletion(null);
                }
                return;
            }
            handler.postDelayed(this, positionFrequency);
        }
    };

    public void setVideoInfo(SdkVideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }

    /** switching: a new stream for the playing video (the info's current quality). */
    public void setDataSource(boolean isHls, boolean isDrm, boolean switching, boolean prepare,
                              boolean isPanorama, String fileType) {
        hasSource = true;
        if (switching && state != IDLE) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (qualityChangeListener != null) {
                        qualityChangeListener.onQualityChangeSuccess();
                    }
                }
            });
        }
    }

    public void start() {
        if (state == PLAYING) {
            return;
        }
        if (state == PAUSED) {
            state = PLAYING;
            handler.postDelayed(clock, positionFrequency);
            return;
        }
        if (videoInfo == null || !hasSource) {
            handler.post(new ErrorListenerNotifier(this));
            return;
        }
        state = PLAYING;
        duration = videoInfo.getDuration();
        position = Math.max(videoInfo.getProgress(), 0);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (preparedListener != null) {
                    preparedListener.onPrepared(null);
                }
                if (realVideoStartListener != null) {
                    realVideoStartListener.onRealVideoStart();
                }
            }
        });
        handler.postDelayed(clock, positionFrequency);
    }

    public void pause() {
        if (state == PLAYING) {
            state = PAUSED;
            handler.removeCallbacks(clock);
        }
    }

    public void seekTo(int msec) {
        position = duration > 0 ? Math.min(Math.max(msec, 0), duration) : Math.max(msec, 0);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (seekCompleteListener != null) {
                    seekCompleteListener.onSeekComplete(null);
                }
            }
        });
    }

    public void stop() {
        end();
    }

    public void release() {
        end();
    }

    private void end() {
        handler.removeCallbacks(clock);
        state = IDLE;
        position = 0;
    }

    public int getDuration() {
        return duration;
    }

    public int getCurrentPosition() {
        return position;
    }

    public void setPlaySpeed(double speed) {
        playSpeed = speed;
    }

    public void setPositionFrequency(int frequency) {
        positionFrequency = frequency;
    }

    public int getVoiceStatus() {
        return voiceStatus;
    }

    public void enableVoice(int enable) {
        voiceStatus = enable;
    }

    public void setPropertyTimeout(Map<Integer, String> timeouts) {
        properties.putAll(timeouts);
    }

    public void setProperty(int key, String value) {
        properties.put(key, value);
    }

    public void addProperty(Integer key, String value) {
        properties.put(key, value);
    }

    public String getPlayerInfoByKey(int key) {
        return properties.get(key);
    }

    public void setDataSourceProcessor(IDataSourceProcessor processor) {
        dataSourceProcessor = processor;
    }

    public IDataSourceProcessor getDataSourceProcessor() {
        return dataSourceProcessor;
    }

    public boolean isFeedsMode() {
        return feedsMode;
    }

    public void setIsFeedsMode(boolean isFeedsMode) {
        feedsMode = isFeedsMode;
    }

    public void updateWidthAndHeight(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    // Listeners: only those of the events above are kept.

    public void setOnErrorListener(PlayEventListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnPreparedListener(PlayEventListener listener) {
        preparedListener = listener;
    }

    public void setOnRealVideoStartListener(PlayEventListener listener) {
        realVideoStartListener = listener;
    }

    public void setOnCurrentPositionUpdateListener(PlayEventListener listener) {
        positionListener = listener;
    }

    public void setOnSeekCompleteListener(PlayEventListener listener) {
        seekCompleteListener = listener;
    }

    public void setOnCompletionListener(PlayEventListener listener) {
        completionListener = listener;
    }

    public void setOnRealVideoCompletionListener(PlayEventListener listener) {
        realVideoCompletionListener = listener;
    }

    public void setOnQualityChangeListener(PlayEventListener listener) {
        qualityChangeListener = listener;
    }

    public void setOnBufferingUpdateListener(PlayEventListener listener) {
    }

    public void setOnVideoSizeChangedListener(PlayEventListener listener) {
    }

    public void setOnADPlayListener(PlayEventListener listener) {
    }

    public void setOnPostADPlayListener(PlayEventListener listener) {
    }

    public void setOnADCountListener(PlayEventListener listener) {
    }

    public void setOnMidADPlayListener(PlayEventListener listener) {
    }

    public void setOnTimeOutListener(PlayEventListener listener) {
    }

    public void setOnNetworkSpeedListener(PlayEventListener listener) {
    }

    public void setOnPlayHeartListener(PlayEventListener listener) {
    }

    public void setOnSliceUpdateListener(PlayEventListener listener) {
    }

    public void setOnSubtitleListener(PlayEventListener listener) {
    }

    public void setOnLoadingStatusListener(OnLoadingStatusListener listener) {
    }

    public void setOnLoadingStatusListenerNoTrack(OnLoadingStatusListener listener) {
    }

    public void setOnNetworkSpeedPerMinute(OnNetworkSpeedPerMinute listener) {
    }

    public void setOnNetworkErrorListener(OnNetworkErrorListener listener) {
    }

    public void setOnScreenShotFinishListener(OnScreenShotFinishListener listener) {
    }

    public void setOnCombineVideoListener(OnCombineVideoListener listener) {
    }

    public void setOnInfoListener(PlayStatisticListener listener) {
    }

    public void setOnVideoIndexUpdateListener(PlayStatisticListener listener) {
    }

    public void setOnVideoRealIpUpdateListener(PlayStatisticListener listener) {
    }

    public void setOnConnectDelayListener(PlayStatisticListener listener) {
    }

    public void setOnHttp302DelayListener(PlayStatisticListener listener) {
    }

    public void setOnIsInitialListener(PlayStatisticListener listener) {
    }

    public void setOnDropVideoFramesListener(PlayStatisticListener listener) {
    }

    public void setOnPreLoadPlayListener(PlayStatisticListener listener) {
    }

    public void setOnVideoCurrentIndexUpdateListener(PlayStatisticListener listener) {
    }

    public void setOnCdnSwitchListener(PlayStatisticListener listener) {
    }

    public void setOnCpuUsageListener(PlayStatisticListener listener) {
    }

    // Set-up the stand-in takes and does not use.

    public void setPlayerConfig(PlayerConfig playerConfig) {
    }

    public void setPlayerMode(int mode) {
    }

    public void setPlayTimeTrack(PlayTimeTrack playTimeTrack) {
    }

    public void setDisplay(SurfaceHolder holder) {
    }

    public void setTextureView(TextureView textureView) {
    }

    public void changeVideoSize(int width, int height) {
    }

    public void setVideoRendCutMode(int mode, float ratioOfOutputImageToInput, float fovRatio) {
    }

    public void setVideoOrientation(int orientation) {
    }

    public void setPlaybackParam(int mode, String param) {
    }

    public void setInterfaceOrientation(int degree) {
    }

    public void setScreenOnWhilePlaying(boolean flag) {
    }

    public void setRenderVideo(boolean isRender) {
    }

    public void setAudioEnhance(boolean audioEnhance) {
    }

    public void setEnhanceMode(boolean isVr, float ix, float iy) {
    }

    public void setNightMode(int mode) {
    }

    public void setLaifengTSMode(int channelId) {
    }

    public void setPursueVideoFrameType(int forward) {
    }

    public void setLiveBufferProperty(String bufferInitTime, String bufferMsTime) {
    }

    public void preloadDataSource(String url, int index) {
    }

    public void addDataSource(String url) {
    }

    public void setAfterVideoUrl(String url, float durationSeconds, int pausedPosition) {
    }

    public void switchPlayerMode(int mode, int vrType) {
    }

    public void setBinocularMode(boolean binocular) {
    }

    public void resetPanoramic() {
    }

    public void setRotationMatrix(int screenWidth, float[] matrix) {
    }

    public void setGyroscopeActive(boolean active) {
    }

    public void setGyroscope(float x, float y, float z, float w) {
    }

    public void panGuesture(int state, float distanceX, float distanceY) {
    }

    public void pinchForZoom(int state, float zoom) {
    }

    public void setMidADDataSource(String dataSource) {
    }

    public void setMidAdUrl(String url) {
    }

    public void prepareMidAD() {
    }

    public void playMidADConfirm(int currentPosition, int realPlayTime) {
    }

    public void playPostAD() {
    }

    public void playBackupAD(String backupAdUrl, int adType) {
    }

    public void skipCurPreAd() {
    }

    public void skipAllAd() {
    }

    public void onAdInteract() {
    }

    // Measures and media tools the stand-in does not have.

    public int getDownloadSpeed(int[] params) {
        return 0;
    }

    public int getVideoCode() {
        return 0;
    }

    public double getAvgKeyFrameSize() {
        return 0;
    }

    public double getAvgVideoBitrate() {
        return 0;
    }

    public double getVideoFrameRate() {
        return 0;
    }

    public int generateCacheFile(String videoUrl, String saveName) {
        return NOT_SUPPORTED;
    }

    public int screenShotOneFrame(AssetManager assetManager, String destinationPath, int imageSizeRatio,
                                  int needFrameImage, int videoType, String pathOfLogo, int logoDisplay,
                                  int latitude, int longitude, int width) {
        return NOT_SUPPORTED;
    }

    public int screenShotMultiFramesBegin(AssetManager assetManager, String destinationPath, int imageSizeRatio,
                                          int maxFrameImageQuality, int videoType, String pathOfLogo,
                                          int logoDisplay, int latitude, int longitude, int width) {
        return NOT_SUPPORTED;
    }

    public int screenShotMultiFramesBegin(String videoUrl, int space, int uiWidth, String outPicUrl,
                                          int outPicWidth, int outPicHeight, int maxOutPics) {
        return NOT_SUPPORTED;
    }

    public int screenShotMultiFramesEnd() {
        return NOT_SUPPORTED;
    }

    public int screenShotMultiFramesEnd(int width, int height, int maxTime, int maxSpace, int outPicOnce,
                                        int outPicIndexOnce, int cropW, int cropH, String logoUrl, int logoW,
                                        int logoH, int logoX, int logoY) {
        return NOT_SUPPORTED;
    }

    public int combineVideoBegin(String outputUrl, int space, int uiWidth, String leftPic, String rightPic,
                                 int cropX1, int cropY1, int cropW1, int cropH1, int cropX2, int cropY2,
                                 int cropW2, int cropH2) {
        return NOT_SUPPORTED;
    }

    public int combineVideoEnd() {
        return NOT_SUPPORTED;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
