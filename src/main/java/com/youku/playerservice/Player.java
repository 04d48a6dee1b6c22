/*
 * Hosts call playVideo with a PlayVideoInfo and then drive start, pause, seek and release. Events
 * go out to the PlayEventListener and PlayStatisticListener instances added here. Many actions run
 * through an interceptor list that RealInterceptionChain walks in order: each proceed hands the
 * next index a new chain with the same param, and proceeding past the end does nothing. The
 * player's own steps in this package, such as StartInterceptor, SeekInterceptor and
 * UpsRequestInterceptor, never call proceed.
 */
package com.youku.playerservice;

import android.content.res.AssetManager;
import android.view.SurfaceView;
import android.view.TextureView;

import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.playerservice.error.VideoRequestError;
import com.youku.playerservice.statistics.ITrack;
import com.youku.playerservice.statistics.PlayTimeTrack;
import com.youku.uplayer.OnCombineVideoListener;
import com.youku.uplayer.OnNetworkErrorListener;
import com.youku.uplayer.OnScreenShotFinishListener;

import java.util.List;

/**
 * The player API a host drives: play requests, transport controls, listeners and interceptors,
 * and the native player's features. The player also takes the native player's screenshot,
 * combine and network-error callbacks.
 */
public interface Player extends OnScreenShotFinishListener, OnCombineVideoListener, OnNetworkErrorListener {
    /**
     * UpsRequestInterceptor sends the request and routes its answer to onGetVideoInfoSuccess or
     * onGetVideoInfoFailed. A PlayVideoInfo whose URL was set reports isPlayDirectly true. Its
     * point stays -1 unless setPoint is called.
     */
    void playVideo(PlayVideoInfo playVideoInfo);

    /**
     * StartInterceptor sets both the current and the target state to 6 once realStarted() is true,
     * otherwise to 4. It then calls onStart and starts the native player.
     */
    void start();

    void pause();

    void stop();

    void release();

    /**
     * SeekInterceptor sets isSeeking to true and calls onSeekTo before handing the position to the
     * native player.
     */
    void seekTo(int msec);

    int getDuration();

    int getCurrentPosition();

    boolean isPlaying();

    void onComplete();

    SdkVideoInfo getVideoInfo();

    PlayVideoInfo getPlayVideoInfo();

    void destroy();

    void changeVideoSize(int width, int height);

    void changeLanguage(String code, String name);

    void enableVoice(int enable);

    void setVideoRendCutMode(int rendcutmode, float RatioOfOutputImageToInput, float FOVRatio);

    void setVideoOrientation(int videoOrientation);

    void setPlaybackParam(int mode, String param);

    void addProperty(Integer key, String value);

    int getVoiceStatus();

    void setRequestTimeout(int timeInSeconds);

    void setPlayTimeout(int timeInSeconds);

    void addPlayEventListener(PlayEventListener playEventListener);

    void addFirstPlayEventListener(PlayEventListener playEventListener);

    void addPlayStatisticListener( PlayStatisticListener playStatisticListener);

    boolean realStarted();

    /**
     * PendingStartInterceptor ends this chain by calling start(), which in turn runs the start
     * chain.
     */
    void addPendingStartInterceptor(Interceptor<Void> interceptor);

    void addStartInterceptor(Interceptor<Void> interceptor);

    void addSeekInterceptor(Interceptor<Integer> interceptor);

    void addErrorInterceptor(Interceptor<ErrorParam> interceptor);

    /**
     * NetworkErrorInterceptor hands a network error that reaches it to the player's three-argument
     * onError with its MediaPlayer, what and extra.
     */
    void addNetworkErrorInterceptor(Interceptor<ErrorParam> interceptor);

    void addRequestInterceptor(Interceptor<PlayVideoInfo> interceptor);

    void notifyGetVideoInfoFailed(VideoRequestError e);

    /**
     * The states this code sets or checks are 4 (started before realStarted), 6 (started after
     * realStarted) and 8 (loading). In states 10 and 11, loading events are logged and refused.
     */
    int getCurrentState();

    void addSurfaceCallback(SurfaceView surfaceView);

    void removeSurfaceCallback(SurfaceView surfaceView);

    void setSurfaceTextureListener(TextureView textureView);

    /**
     * SwitchDataSourceInterceptor passes the current video info's HLS, DRM and panorama flags,
     * together with the PlayVideoInfo's file type, to the native setDataSource.
     */
    void switchDataSource();

    void setMidADDataSource(String datasource);

    void setMidAdUrl(String datasource);

    void setBinocularMode(boolean IsBinocular);

    void resetPanoramic();

    void setRotationMatrix(int screenWidth, float[] Matrix);

    /**
     * SeekInterceptor sets this to true before the native seekTo call.
     */
    boolean isSeeking();

    void onAdInteract();

    void setScreenOnWhilePlaying(boolean flag);

    void addSwitchDataSourceInterceptor(Interceptor<Integer> interceptor);

    void setIsFeedsMode(boolean isFeedsMode);

    boolean isFeedsMode();

    void prepareMidAD();

    void playMidADConfirm(int currentPosition, int realPlayTime);

    void skipCurPreAd();

    void switchPlayerMode(int mode, int vrType);

    void setGyroscopeActive(boolean isActive);

    void setGyroscope(float x, float y, float z, float w);

    void panGuesture(int state, float distanceX, float distanceY);

    void pinchForZoom(int state, float zoom);

    void setRenderVideo(boolean isRender);

    List<String> getDefinition();

    void setAudioEnhance(boolean AudioEnhance);

    void setPlaySpeed(double speed);

    double getPlaySpeed();

    void replay();

    void skipAllAd();

    void playBackupAD(String backupAdUrl, int adType);

    void setTrack(ITrack track);

    int generateCacheFile(String videoUrl, String saveName);

    void setPositionFrequency(int position);

    /**
     * StartLoadingInterceptor ends this chain. In state 10 or 11 it logs and returns; otherwise it
     * sets state 8 and notifies every event listener.
     */
    void addStartLoadingInterceptor(Interceptor<Void> interceptor);

    void onError(int what, int extra);

    void preloadDataSource(String url, int index);

    void setEnhanceMode(boolean isvr, float ix, float iy);

    int getDownloadSpeed(int[] params);

    String getPlayerInfoByKey(int key);

    int getVideoCode();

    double getAvgKeyFrameSize();

    double getAvgVideoBitrate();

    double getVideoFrameRate();

    int screenShotOneFrame(AssetManager assetManager, String destinationPath, int imageSizeRatio, int needFrameImage, int videoType, String PathOfLogo, int logoDisplay, int latitude, int longitude, int width);

    int getVideoHeight();

    int getVideoWidth();

    /**
     * The factory supplies the VideoInfoRequest whose request method UpsRequestInterceptor calls
     * with a success and failure callback.
     */
    void setRequestFactory(VideoInfoRequest.Factory factory);

    VideoInfoRequest.Factory getRequestFactory();

    int screenShotMultiFramesBegin(AssetManager assetManager, String destinationPath, int imageSizeRatio, int MaxFrameImageQuality, int videoType, String PathOfLogo, int logoDisplay, int latitude, int longitude, int width);

    int screenShotMultiFramesEnd();

    int screenShotMultiFramesBegin(String videoUrl, int space, int uiWidth, String outPicUrl, int outpicWidth, int outpicHeight, int maxOutPics);

    int screenShotMultiFramesEnd(int width, int height, int maxTime, int maxSpace, int outPicOnce, int outPicIndexOnce, int cropW, int cropH, String logoUrl, int logoW, int logoH, int logoX, int logoY);

    int combineVideoBegin(String outputurl, int space, int uiWidth, String leftPic, String rightPic, int cropx1, int cropy1, int cropw1, int croph1, int cropx2, int cropy2, int cropw2, int croph2);

    int combineVideoEnd();

    void setOnScreenShotFinishListener( OnScreenShotFinishListener listener);

    void setOnCombineVideoListener(OnCombineVideoListener listener);

    void setProperty(int key, String value);

    void preloadPlayerAndAddDataSource(String url);

    void changeSurface(SurfaceView surface);

    VideoInfoRequest getVideoInfoRequest();

    PlayTimeTrack getPlayTimeTrack();

    ITrack getTrack();

    void setDataSourceProcessor(IDataSourceProcessor IDataSourceProcessor);

    IDataSourceProcessor getDataSourceProcessor();

    /**
     * A PlayerConfig starts with an empty user agent, player mode 0 and an empty extras Bundle.
     * Its dynamic properties stay null until they are set.
     */
    PlayerConfig getPlayerConfig();

    void setInterfaceOrientation(int degree);

    void addAfterVideoUrl(int pausedPosition);

    void playPostAd();

    int getReleaseState();

    void setLaifengTSMode(int channelId);

    void setPursueVideoFrameType(int bForward);

    void setLiveBufferProperty(String buffer_init_time, String buffer_ms_time);

    void setPlayerMode(int displayMode);

    /**
     * CompleteInterceptor ends this chain by passing completion to every event listener.
     */
    void addCompleteInterceptor(Interceptor<Void> completeInterceptor);

    void setNightMode(int mode);
}
