/*
 * Wraps a single BaseMediaPlayer as a Player: playVideo stops the current playback, obtains an
 * SdkVideoInfo (built directly from the request or fetched through a request chain) and, on
 * success, hands it to the media player and runs the pending-start chain. The constructor
 * registers this object for the media player's callbacks. Each callback updates the integer pair
 * mCurrentState/mTargetState and is relayed to the PlayEventListener or PlayStatisticListener
 * list. Start, seek, completion, errors, loading, data-source switching and requests each run an
 * interceptor chain: a copy of the registered interceptors with a built-in interceptor appended
 * last.
 */
package com.youku.playerservice;

import android.content.Context;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;

import com.youku.nativeplayer.Profile;
import com.youku.player.util.Logger;
import com.youku.player.util.OrangeConfigProxy;
import com.youku.player.util.OrangeNamespaceConfig;
import com.youku.playerservice.data.BitStream;
import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.playerservice.error.VideoRequestError;
import com.youku.playerservice.player.BaseMediaPlayer;
import com.youku.playerservice.statistics.ATPlayerTimeTrack;
import com.youku.playerservice.statistics.ITrack;
import com.youku.playerservice.statistics.PlayTimeTrack;
import com.youku.playerservice.statistics.proxy.UtProxy;
import com.youku.playerservice.statistics.proxy.VpmProxy;
import com.youku.playerservice.util.DefinitionInfo;
import com.youku.playerservice.util.ListUtils;
import com.youku.playerservice.util.TLogUtil;
import com.youku.playerservice.util.Util;
import com.youku.uplayer.AssSubtitle;
import com.youku.uplayer.LogTag;
import com.youku.uplayer.OnCombineVideoListener;
import com.youku.uplayer.OnScreenShotFinishListener;
import com.youku.upsplayer.module.PreVideoSegs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves as both the public Player facade and the sink for the media player's events. Callers
 * drive it through playVideo/start/pause/seekTo/stop/release, and the media player reports back
 * through the listener methods below, which mostly relay events to the registered listeners.
 */
@SuppressWarnings({ "rawtypes", "unchecked", "deprecation" })
public class BasePlayerImpl
        implements PlayEventListener, PlayStatisticListener, Player {

    public static String TAG = BasePlayerImpl.class.getSimpleName();
    /**
     * 一堆存储listener的集合
     **/
    List<PlayEventListener> mPlayEventListeners = new ArrayList<>();
    // The two listener lists are iterated with for-each loops over ArrayList, so a listener must
    // not be added while one of the dispatch loops is running. Both lists are cleared in
    // onPlayerDestroy, after which nothing is dispatched.
    List<PlayStatisticListener> mPlayStatisticListeners = new ArrayList<>();

    // Set by playVideoInternal for every play; onGetVideoInfoSuccess dereferences it for the file
    // type, so a play must have begun before that callback arrives.
    protected PlayVideoInfo mPlayVideoInfo;
    // Replaced only on the non-direct path of playVideoInternal, and cancelled at the start of the
    // next play. A direct play therefore leaves the previous request object here.
    protected VideoInfoRequest mVideoInfoRequest;
    // Consulted first by createVideoInfoRequest; when it is null or returns null, a
    // UpsVideoInfoRequest is built instead.
    protected VideoInfoRequest.Factory mVideoInfoRequestFactory;
    // Starts as an empty SdkVideoInfo so that getters such as getDuration and isPanorama have an
    // object before the first play. It is replaced by onGetVideoInfoSuccess, and by
    // onGetVideoInfoFailed when the error carries an info.
    SdkVideoInfo mVideoInfo = new SdkVideoInfo();
    // Cleared at the start of each play and set only by onRealVideoStart, so it tells whether the
    // main video of the current play has begun.
    private boolean realStarted;
    // Bound to the main looper. changeSurface posts a delayed runnable on it, and destroy removes
    // every pending callback and message.
    private Handler mPlayerHandler = new Handler(Looper.getMainLooper());

    // Each of these lists feeds one chain. Entries are added through the matching add*Interceptor
    // methods and are never removed here, so every registered interceptor takes part in every
    // later run of its chain. The built-in interceptor is appended to a copy, never to the list
    // itself.
    private List<Interceptor<Void>> mPendingStartInterceptors = new ArrayList<>();
    private List<Interceptor<Integer>> mSeekInterceptors = new ArrayList<>();
    private List<Interceptor<ErrorParam>> mErrorInterceptors = new ArrayList<>();
    private List<Interceptor<ErrorParam>> mNetworkErrorInterceptors = new ArrayList<>();
    private List<Interceptor<Void>> mStartInterceptors = new ArrayList<>();
    private List<Interceptor<Void>> mStartLoadingInterceptors = new ArrayList<>();
    private List<Interceptor<Integer>> mSwitchDataSourceInterceptors = new ArrayList<>();
    private List<Interceptor<PlayVideoInfo>> mRequestInterceptors = new ArrayList<>();
    private List<Interceptor<Void>> mCompleteInterceptors = new ArrayList<>();

    // Single-slot listeners: setting one replaces the previous one, and the forwarding callbacks
    // do nothing while the slot is null.
    private OnScreenShotFinishListener mOnScreenShotFinishListener;
    private OnCombineVideoListener mOnCombineVideoListener;

    // Integer state codes. playVideoInternal sets 1, success 2, failure 3, pre-roll ad 5, real
    // video start 6, mid ad 7, pause 9, release 10 and stop 11. mTargetState is the value
    // onEndLoading copies back into mCurrentState when loading ends.
    int mCurrentState = 0;
    int mTargetState = 0;
    // Written by stop and release only when mCurrentState is 8: SEEKING_RELEASE if a seek was in
    // progress, otherwise BUFFERING_RELEASE. It is exposed through getReleaseState.
    public int mReleaseState = NOLOADING_RELEASE;
    public static final int NOLOADING_RELEASE = 0;
    public static final int SEEKING_RELEASE = 1;
    public static final int BUFFERING_RELEASE = 2;
    BaseMediaPlayer mMediaPlayer;
    // Cleared by stop, release, onRealVideoStart and onSeekComplete. While it is true,
    // onCurrentPositionUpdate drops every position report.
    boolean isSeeking;
    // Last language code passed to changeLanguage. playVideo fills it into requests that carry no
    // language code of their own.
    private String mLanguage;
    private Context mContext;
    private PlayerConfig mPlayerConfig;
    // Stays 0 until setPlaySpeed stores a value. onQualityChangeSuccess re-applies it only when it
    // is non-zero.
    private double mPlaySpeed;
    // Comes from setTrack and is null until then; the uses in the play and success paths check for
    // null first.
    PlayTimeTrack mPlayTimeTrack;
    @Deprecated
    protected ITrack mTrack;
    // Integer property keys mapped to string values, handed whole to the media player by
    // setPlayerTimeout. The map is reused across plays and is not cleared here, so keys written
    // for one play (such as 1 to 3 for local cached video) remain in later calls unless they are
    // overwritten.
    private Map<Integer, String> mPlayerTimeout = new ConcurrentHashMap<Integer, String>();

    // Setup order: create the media player, pass it the config, initialise the native profile with
    // the config's user agent, register this object for all callbacks, then install the default
    // data-source processor and the configured player mode.
    public BasePlayerImpl(Context context, PlayerConfig playerConfig) {
        mContext = context;
        mPlayerConfig = playerConfig;
        mMediaPlayer = new BaseMediaPlayer();
        mMediaPlayer.setPlayerConfig(playerConfig);
        Profile.initProfile("YoukuNativePlayer", playerConfig.getUserAgent(),
                context);

        addListener();
        mMediaPlayer.setDataSourceProcessor(new DefaultDataSourceProcessor());
        mMediaPlayer.setPlayerMode(playerConfig.getPlayerMode());
    }

    // Routes the media player's callbacks to this object. Two of them go through wrapper objects
    // that hold this instance: NoTrackLoadingStatusListener for the no-track loading events and
    // NetworkSpeedPerMinuteListener for per-minute speed.
    private void addListener() {
        mMediaPlayer.setOnBufferingUpdateListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnRealVideoCompletionListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnSeekCompleteListener(this);
        mMediaPlayer.setOnVideoSizeChangedListener(this);
        mMediaPlayer.setOnCurrentPositionUpdateListener(this);
        mMediaPlayer.setOnScreenShotFinishListener(this);
        mMediaPlayer.setOnCombineVideoListener(this);
        mMediaPlayer.setOnADPlayListener(this);
        mMediaPlayer.setOnPostADPlayListener(this);
        mMediaPlayer.setOnADCountListener(this);
        mMediaPlayer.setOnMidADPlayListener(this);
        mMediaPlayer.setOnRealVideoStartListener(this);

        mMediaPlayer.setOnLoadingStatusListener(this);
        mMediaPlayer.setOnLoadingStatusListenerNoTrack(
                new NoTrackLoadingStatusListener(this));

        mMediaPlayer.setOnTimeOutListener(this);
        mMediaPlayer.setOnInfoListener(this);
        mMediaPlayer.setOnNetworkSpeedListener(this);
        mMediaPlayer.setOnNetworkSpeedPerMinute(
                new NetworkSpeedPerMinuteListener(this));

        mMediaPlayer.setOnPlayHeartListener(this);

        mMediaPlayer.setOnVideoIndexUpdateListener(this);
        mMediaPlayer.setOnVideoRealIpUpdateListener(this);
        mMediaPlayer.setOnConnectDelayListener(this);
        mMediaPlayer.setOnQualityChangeListener(this);
        mMediaPlayer.setOnHttp302DelayListener(this);
        mMediaPlayer.setOnIsInitialListener(this);
        mMediaPlayer.setOnDropVideoFramesListener(this);
        mMediaPlayer.setOnVideoRealIpUpdateListener(this);
        mMediaPlayer.setOnNetworkErrorListener(this);
        mMediaPlayer.setOnPreLoadPlayListener(this);
        mMediaPlayer.setOnVideoCurrentIndexUpdateListener(this);
        mMediaPlayer.setOnCdnSwitchListener(this);
        mMediaPlayer.setOnCpuUsageListener(this);
        mMediaPlayer.setOnSliceUpdateListener(this);
        // 添加字幕监听事件
        mMediaPlayer.setOnSubtitleListener(this);
    }

    // Begins a play in one of two ways. A direct play builds the SdkVideoInfo from the request's
    // URL or segment list and reports success or failure synchronously. Otherwise a request object
    // is created and, unless the preload or cache-manager hooks hold it back, the request chain is
    // run.
    protected void playVideoInternal(PlayVideoInfo playVideoInfo) {
        Logger.d(LogTag.TAG_PLAYER, "playVideo:" + playVideoInfo.vid);
        TLogUtil.playLog("playVideo:" + playVideoInfo.vid);
        TimeTrace.startTrace();
        // 用于收集AT播放流程数据
        ATPlayerTimeTrack.startATRecord();

        // Both states move to 1 before anything else, so pause, stop and release treat the player
        // as still requesting and leave the media player alone.
        mCurrentState = 1;
        mTargetState = 1;

        realStarted = false;
        mPlayVideoInfo = playVideoInfo;

        // The previous request is cancelled before listeners are told of the new one.
        if (mVideoInfoRequest != null) {
            mVideoInfoRequest.cancel();
        }
        TimeTrace.trace("ADControlRelease");

        // Listeners hear onNewRequest before any video info exists for the new play.
        for (PlayEventListener listener : mPlayEventListeners) {
            listener.onNewRequest(playVideoInfo);
        }

        TimeTrace.trace("VideoInfoGettingDone");
        if (playVideoInfo.isPlayDirectly()) {
            Logger.d(LogTag.TAG_PLAYER, "StartPlayTrack ups预缓存起播");
            // The URL form wins over the segment-list form. If the request has neither, the
            // previous mVideoInfo object is kept, and only the fields set below are overwritten on
            // it.
            if (playVideoInfo.getUrl() != null) {
                mVideoInfo = new SdkVideoInfo(playVideoInfo.getUrl());
                mVideoInfo.antiTheaftBean.ckey = playVideoInfo.getCkey();
                mVideoInfo.antiTheaftBean.psid = playVideoInfo.getPsid();
                mVideoInfo.setCurrentQuality(playVideoInfo.getRequestQuality());
                mVideoInfo.setDirectUrlDrmKey(playVideoInfo.getDrmKey());
            } else if (playVideoInfo.getStreamSegList() != null) {
                mVideoInfo = new SdkVideoInfo(
                        playVideoInfo.getStreamSegList(),
                        playVideoInfo.getSegsTotalVideoMilliSeconds(),
                        playVideoInfo.getStartTime());
                mVideoInfo.setCurrentQuality(playVideoInfo.getRequestQuality());
            }

            // A negative point means no start offset was given, so the progress carried over in
            // the info is left untouched; 0 or more becomes the starting progress.
            if (playVideoInfo.getPoint() >= 0) {
                mVideoInfo.setProgress(playVideoInfo.getPoint());
            }
            mVideoInfo.setPlayVideoInfo(playVideoInfo);

            mVideoInfo.setTitle(playVideoInfo.getTitle());
            mVideoInfo.setVid(playVideoInfo.getVid());
            mVideoInfo.setShowId(playVideoInfo.getShowId());
            // Play type 4 is the value that marks the stream as HLS.
            mVideoInfo.setHLS(
                    playVideoInfo.getPlayType() == 4);
            mVideoInfo.setIsPanorama(playVideoInfo.panorama);

            // 没有调用createVideoInfoRequest流程, 这里要给ups打点赋值
            if (null != mPlayTimeTrack) {
                // Both marks are taken back to back, so the request phase is recorded with almost
                // zero length.
                mPlayTimeTrack.onStartReqUps();
                mPlayTimeTrack.onEndReqUps();
            }

            // Plays flagged isCache skip the connectivity check. Either outcome is delivered
            // synchronously on the caller's thread, before playVideo returns.
            if (!Util.hasInternet(mContext) && !playVideoInfo.isCache) {// 预缓存起播如果没网络,就模拟一个400错误
                VideoRequestError error = new VideoRequestError(mVideoInfo);
                error.setErrorCode(400);
                onGetVideoInfoFailed(error);
            } else {
                onGetVideoInfoSuccess(mVideoInfo);
            }
        } else {
            // In this class isPreloadStrategy and isUseGoPlayCacheManager both return false, so
            // the base path always reaches getUpsDataAndPlay; subclasses can override either hook
            // to hold the request back.
            readHistoryInfo(playVideoInfo);
            mVideoInfoRequest = createVideoInfoRequest(playVideoInfo);
            if (!isPreloadStrategy(playVideoInfo)) {
                TimeTrace.trace("startRequest");
                if (!playVideoInfo.isCache()
                        && isUseGoPlayCacheManager(playVideoInfo)) {
                    Logger.d(LogTag.TAG_PLAYER, " UseGoPlayCacheManager");
                } else {
                    if (null != mPlayTimeTrack) {
                        mPlayTimeTrack.onRequestVideo();
                    }
                    getUpsDataAndPlay(mVideoInfoRequest, playVideoInfo);
                    Logger.d(LogTag.TAG_PLAYER, " Un---UseGoPlayCacheManager");
                }
            }
        }
    }

    // Runs the registered request interceptors with the PlayVideoInfo as the chain value.
    // UpsRequestInterceptor, which holds the request object, is placed last in a fresh copy, so
    // the registered list itself never grows.
    protected void getUpsDataAndPlay(VideoInfoRequest videoInfoRequest,
                                     PlayVideoInfo playVideoInfo) {
        List<Interceptor<PlayVideoInfo>> cacheUpsInterceptors = new ArrayList<>(
                mRequestInterceptors);
        Interceptor upsRequestInterceptor = new UpsRequestInterceptor(this,
                videoInfoRequest, playVideoInfo);
        cacheUpsInterceptors.add(upsRequestInterceptor);
        RealInterceptionChain<PlayVideoInfo> cacheUpsChain = new RealInterceptionChain<>(
                cacheUpsInterceptors, 0, playVideoInfo);
        cacheUpsChain.proceed();
    }

    // Example: if a factory is set but returns null for this play, the method falls through and
    // builds a UpsVideoInfoRequest with the current context, config and play-time track, so the
    // result is never null.
    protected VideoInfoRequest createVideoInfoRequest(
            PlayVideoInfo playVideoInfo) {

        VideoInfoRequest videoInfoRequest = null;
        if (mVideoInfoRequestFactory != null) {
            videoInfoRequest = mVideoInfoRequestFactory
                    .createVideoInfoRequest(playVideoInfo);
            if (null != videoInfoRequest) {
                return videoInfoRequest;
            }
        }

        videoInfoRequest = new UpsVideoInfoRequest(mContext, mPlayerConfig,
                mPlayTimeTrack);
        return videoInfoRequest;

    }

    // Hook run before each non-direct request; it does nothing in this class.
    protected void readHistoryInfo(PlayVideoInfo playVideoInfo) {
    }

    // Hook for the non-cache path; it returns false here, so the request is always made by this
    // class.
    protected boolean isUseGoPlayCacheManager(PlayVideoInfo playVideoInfo) {
        return false;
    }

    // Rejects a null request, or one whose vid is empty, with IllegalArgumentException before any
    // state changes. A missing language code is filled from the last changeLanguage call.
    @Override
    public void playVideo(PlayVideoInfo playVideoInfo) {
        if (playVideoInfo == null || TextUtils.isEmpty(playVideoInfo.vid)) {
            throw new IllegalArgumentException("Invalid playVideoInfo");
        }

        if (TextUtils.isEmpty(playVideoInfo.languageCode)) {
            playVideoInfo.setLanguageCode(mLanguage);
        }
        // Stopping first sends onRelease and a stop to the media player for a play still in
        // progress. In states 0 to 3, 10 and 11 it changes nothing.
        stop();
        playVideoInternal(playVideoInfo);
    }

    @Override
    public void start() {
        startInternal();
    }

    // The registered start interceptors come first, and StartInterceptor is appended last to a
    // copy made on each call.
    private void startInternal() {
        List<Interceptor<Void>> startInterceptors = new ArrayList<>(
                mStartInterceptors);
        Interceptor startInterceptor = new StartInterceptor(this);
        startInterceptors.add(startInterceptor);
        RealInterceptionChain<Void> startChain = new RealInterceptionChain<>(
                startInterceptors, 0);
        startChain.proceed();
    }

    // Only acts when the info has an after-video and a segment for the current quality. The
    // segment length is converted from milliseconds to seconds: 15500 becomes 15.5, stored as 16
    // after Math.round, while the media player receives the unrounded 15.5.
    public void addAfterVideoInfo(int pausedPosition) {
        if (mVideoInfo != null && mVideoInfo.hasAfterVideo()) {
            PreVideoSegs afterVideoSeg = mVideoInfo.getAfterVideoStreamSeg(
                    mVideoInfo.getCurrentQuality());
            if (afterVideoSeg != null) {
                mVideoInfo.afterVideoDuration = Math.round(
                        afterVideoSeg.total_milliseconds_video * 1.0f / 1000);
                mMediaPlayer.setAfterVideoUrl(getAfterVideoUrl(afterVideoSeg),
                        afterVideoSeg.total_milliseconds_video * 1.0f / 1000,
                        pausedPosition);
            }
        }
    }

    // The CDN URL is preferred. When it is empty the RTMP URL is returned as is, even if it is
    // also empty or null.
    private String getAfterVideoUrl(PreVideoSegs afterVideoSeg) {
        if (afterVideoSeg != null) {
            if (!TextUtils.isEmpty(afterVideoSeg.cdn_url)) {
                return afterVideoSeg.cdn_url;
            } else {
                return afterVideoSeg.rtmp_url;
            }
        }
        return "";
    }

    @Override
    public void pause() {
        pauseInternal();
    }

    // Ignored, with an error log, in states 0 to 3, 10 and 11. In state 4 a pause becomes a full
    // release. In every other state both fields move to 9, and listeners get onPause before the
    // media player is paused.
    private void pauseInternal() {
        Logger.d(LogTag.TAG_PLAYER, "pause");
        TLogUtil.playLog("pause");
        if (mCurrentState != 10 && mCurrentState != 11
                && mCurrentState != 0 && mCurrentState != 1
                && mCurrentState != 3
                && mCurrentState != 2) {
            if (mCurrentState == 4) {
                release();
            } else {
                mCurrentState = 9;
                mTargetState = 9;
                onPause();
                mMediaPlayer.pause();
            }
        } else {
            Logger.e(LogTag.TAG_PLAYER,
                    "pause in wrong state, mCurrentState=" + mCurrentState);
        }
    }

    @Override
    public void stop() {
        Logger.d(LogTag.TAG_PLAYER, "stop");
        TLogUtil.playLog("stop");

        // The release reason is only classified when stopping from state 8, where isSeeking
        // separates a seek-time stop from a buffering one.
        if (mCurrentState == 8) {
            if (isSeeking) {
                mReleaseState = SEEKING_RELEASE;
            } else {
                mReleaseState = BUFFERING_RELEASE;
            }
        }
        isSeeking = false;
        // Stop is skipped in the request states 0 to 3 and after stop or release (11, 10). In
        // those cases no onRelease is sent and the state stays as it is.
        if (mCurrentState != 11 && mCurrentState != 10
                && mCurrentState != 0 && mCurrentState != 2
                && mCurrentState != 1 && mCurrentState != 3) {
            onRelease();
            // The two branches differ only in the enableVoice(1) call after stopping. Voice is not
            // restored while a pre-roll ad (5) or mid ad (7) is the current state.
            if (mMediaPlayer.getVoiceStatus() == 0
                    && mCurrentState != 7
                    && mCurrentState != 5) { // 静音情况下stop操作要恢复不静音
                mCurrentState = 11;
                mTargetState = 11;
                mMediaPlayer.stop();
                Logger.d(TAG, "正片播放时为静音状态，stop操作要恢复不静音");
                mMediaPlayer.enableVoice(1);
            } else {
                mCurrentState = 11;
                mTargetState = 11;
                mMediaPlayer.stop();
            }
        }
    }

    @Override
    public void release() {
        releaseInternal();
    }

    // Works like stop but sets 10 and calls release on the media player. Unlike stop, it still
    // acts in state 11, so a release after a stop goes through, while a second release does not.
    private void releaseInternal() {
        Logger.d(LogTag.TAG_PLAYER, "release");
        TLogUtil.playLog("release");

        if (mCurrentState == 8) {
            if (isSeeking) {
                mReleaseState = SEEKING_RELEASE;
            } else {
                mReleaseState = BUFFERING_RELEASE;
            }
        }
        isSeeking = false;
        if (mCurrentState != 10 && mCurrentState != 0
                && mCurrentState != 2 && mCurrentState != 1
                && mCurrentState != 3) {
            onRelease();
            if (mMediaPlayer.getVoiceStatus() == 0
                    && mCurrentState != 7
                    && mCurrentState != 5) { // 静音情况下release操作要恢复不静音
                mCurrentState = 10;
                mTargetState = 10;
                mMediaPlayer.release();
                Logger.d(TAG, "静音状态，release操作要恢复不静音");
                mMediaPlayer.enableVoice(1);
            } else {
                mCurrentState = 10;
                mTargetState = 10;
                mMediaPlayer.release();
            }
        }
    }

    @Override
    public void seekTo(int msec) {
        seekToInternal(msec);
    }

    // A seek in state 0, 1 or 3 is only logged as wrong; the seek chain still runs.
    // SeekInterceptor carries the target position and is appended last.
    private void seekToInternal(int msec) {

        Logger.d(LogTag.TAG_PLAYER, "seekTo " + msec);
        TLogUtil.playLog("seekTo " + msec);
        if (mCurrentState == 0 || mCurrentState == 1
                || mCurrentState == 3) {
            Logger.e(LogTag.TAG_PLAYER,
                    "seekTo in wrong state, mCurrentState=" + mCurrentState);
        }

        List<Interceptor<Integer>> seekInterceptors = new ArrayList<>(
                mSeekInterceptors);
        Interceptor seekInterceptor = new SeekInterceptor(this, msec);
        seekInterceptors.add(seekInterceptor);
        RealInterceptionChain<Integer> seekChain = new RealInterceptionChain<>(
                seekInterceptors, 0, msec);
        seekChain.proceed();

    }

    @Override
    public int getDuration() {
        // Returns the larger of the two durations. For example, info 120000 and media player 0
        // before preparation gives 120000.
        return mVideoInfo.getDuration() > mMediaPlayer.getDuration()
                ? mVideoInfo.getDuration() : mMediaPlayer.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return mMediaPlayer.getCurrentPosition();
    }

    @Override
    public boolean isPlaying() {
        // True for states 4 to 8. State 9, set by pause, does not count as playing.
        return mCurrentState == 4 || mCurrentState == 5
                || mCurrentState == 6
                || mCurrentState == 8
                || mCurrentState == 7;
    }

    @Override
    public void onCountUpdate(int count) {
        for (PlayEventListener listener : mPlayEventListeners) {
            listener.onCountUpdate(count);
        }
    }

    @Override
    public boolean onStartPlayAD(int adType) {
        Logger.d(LogTag.TAG_PLAYER, "onStartPlayAD");
        Logger.d(LogTag.TAG_PLAYER, "mCurrentState :" + mCurrentState);
        TLogUtil.playLog("onStartPlayAD");
        // After stop or release the pre-roll ad start is ignored entirely. Otherwise only
        // mCurrentState becomes 5, so onEndLoading can still restore the earlier target. The
        // method returns false in both cases.
        if (mCurrentState != 10 && mCurrentState != 11) {
            mCurrentState = 5;

            for (PlayEventListener listener : mPlayEventListeners) {
                listener.onStartPlayAD(adType);
            }
        }

        return false;
    }

    @Override
    public boolean onEndPlayAD(int adType) {
        Logger.d(LogTag.TAG_PLAYER, "onEndPlayAD");
        TLogUtil.playLog("onEndPlayAD");
        for (PlayEventListener listener : mPlayEventListeners) {
            listener.onEndPlayAD(adType);
        }
        return false;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        for (PlayEventListener listener : mPlayEventListeners) {
            listener.onBufferingUpdate(mp, percent);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // CompleteInterceptor is appended last to a copy of the registered complete interceptors.
        List<Interceptor<Void>> completeInterceptors = new ArrayList<>(
                mCompleteInterceptors);
        Interceptor completeInterceptor = new CompleteInterceptor(this, mp);
        completeInterceptors.add(completeInterceptor);
        RealInterceptionChain<Void> completeChain = new RealInterceptionChain<>(
                completeInterceptors, 0);
        completeChain.proceed();
    }

    @Override
    public void onComplete() {
        // 强制将进度设置为总时长
        mVideoInfo.setProgress(mVideoInfo.getDuration());
        // Passes null as the MediaPlayer, so complete interceptors must accept a null player.
        onCompletion(null);
    }

    @Override
    public void onCurrentPositionUpdate(int currentPosition, int buffer) {
        // Position reports are dropped while seeking and after stop or release, so progress does
        // not jump back before the seek lands.
        if (isSeeking) {
            Logger.e(LogTag.TAG_PLAYER,
                    "player is isSeeking, do not update currentPosition:"
                            + currentPosition);
            return;
        }

        if (mCurrentState == 10 || mCurrentState == 11) {
            Logger.e(LogTag.TAG_PLAYER,
                    "player is released, do not update currentPosition:"
                            + currentPosition);
            return;
        }

        // Progress is stored in the info before listeners run, so a listener that reads
        // getVideoInfo sees the new position.
        mVideoInfo.setProgress(currentPosition);
        for (PlayEventListener listener : mPlayEventListeners) {
            listener.onCurrentPositionUpdate(currentPosition, buffer);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {

        Logger.d(LogTag.TAG_PLAYER, "onError what:" + what + "  extra:" + extra);
        TLogUtil.playLog("onError what:" + what + "  extra:" + extra);

        // Stopping first moves an active play to 11 before the error chain runs. The chain value
        // is an ErrorParam with message id 0 and no object, and the method returns true in every
        // case.
        stop();

        List<Interceptor<ErrorParam>> errorInterceptors = new ArrayList<>(
                mErrorInterceptors);
        Interceptor errorInterceptor = new ErrorInterceptor(this, mp, what,
                extra);
        errorInterceptors.add(errorInterceptor);
        ErrorParam errorParam = new ErrorParam(what, extra, 0, null);
        RealInterceptionChain<ErrorParam> errorChain = new RealInterceptionChain<>(
                errorInterceptors, 0, errorParam);
        errorChain.proceed();
        return true;
    }

    @Override
    public void onStartLoading() {
        Logger.d(LogTag.TAG_PLAYER, "onStartLoading");
        TLogUtil.playLog("onStartLoading");

        // Runs the registered start-loading interceptors, followed by StartLoadingInterceptor.
        List<Interceptor<Void>> startLoadingInterceptors = new ArrayList<>(
                mStartLoadingInterceptors);
        Interceptor startLoadingInterceptor = new StartLoadingInterceptor(this);
        startLoadingInterceptors.add(startLoadingInterceptor);
        RealInterceptionChain<Void> startLoadingChain = new RealInterceptionChain<>(
                startLoadingInterceptors, 0);
        startLoadingChain.proceed();
    }

    @Override
    public void onEndLoading(Object obj) {
        Logger.d(LogTag.TAG_PLAYER, "onEndLoading");
        TLogUtil.playLog("onEndLoading");

        if (mCurrentState == 10 || mCurrentState == 11) {
            Logger.e(LogTag.TAG_PLAYER,
                    "onEndLoading in wrong state, mCurrentState="
                            + mCurrentState);
            return;
        }

        // Restores the state recorded before loading. For example, a pause sets both fields to 9,
        // and a later end of loading returns mCurrentState to 9. The restore is ignored after stop
        // or release.
        mCurrentState = mTargetState;
        for (PlayEventListener listener : mPlayEventListeners) {
            listener.onEndLoading(obj);
        }
    }

    @Override
    public boolean onStartPlayMidAD(int adType) {
        Logger.d(LogTag.TAG_PLAYER, "onStartPlayMidAD");

        TLogUtil.playLog("onStartPlayMidAD");
        // Unlike onStartPlayAD, this is set even after stop or release. mTargetState is left
        // alone.
        mCurrentState = 7;
        for (PlayEventListener listener : mPlayEventListeners) {
            listener.onStartPlayMidAD(adType);
        }
        return false;
    }

    @Override
    public boolean onEndPlayMidAD(int adType) {
        Logger.d(LogTag.TAG_PLAYER, "onEndPlayMidAD");
        TLogUtil.playLog("onEndPlayMidAD");

        for (PlayEventListener listener : mPlayEventListeners) {
            listener.onEndPlayMidAD(adType);
        }

        return false;
    }

    @Override
    public void onLoadingMidADStart() {
        for (PlayEventListener listener : mPlayEventListeners) {
            listener.onLoadingMidADStart();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        for (PlayEventListener listener : mPlayEventListeners) {
            listener.onPrepared(mp);
        }
    }

    @Override
    public void onQualityChangeSuccess() {
        // A speed stays at 0 until setPlaySpeed changes it, and 0 is not re-applied. The panorama
        // mode is pushed again because the quality switch may reset it.
        if (mPlaySpeed != 0) {
            mMediaPlayer.setPlaySpeed(mPlaySpeed);
        }
        if (mVideoInfo.isPanorama()) {
            mMediaPlayer.switchPlayerMode(getVRMode(), getVRType());
        }

        for (PlayEventListener listener : mPlayEventListeners) {
            listener.onQualityChangeSuccess();
        }
    }

    @Override
    public void onQualitySmoothChangeFail() {
        for (PlayEventListener listener : mPlayEventListeners) {
            listener.onQualitySmoothChangeFail();
        }
    }

    @Override
    public void onRealVideoStart() {
        Logger.d(LogTag.TAG_PLAYER, "onRealVideoStart");

        TLogUtil.playLog("onRealVideoStart");
        // Marks the real start, ends any seek and moves both fields to 6, so later loading ends
        // return to 6.
        realStarted = true;
        isSeeking = false;
        mCurrentState = 6;
        mTargetState = 6;
        if (mVideoInfo.isPanorama()) {
            mMediaPlayer.switchPlayerMode(getVRMode(), getVRType());
        }

        // The media player's duration replaces the info's duration unless the trial is of type
        // "time" or the video is downloading; in those cases the duration from the info is kept.
        if ((mVideoInfo.getTrial() == null || !"time".equals(mVideoInfo.getTrial().type)) && !mVideoInfo.isDownloading()) {
            mVideoInfo.setDuration(mMediaPlayer.getDuration());
        }

        for (PlayEventListener listener : mPlayEventListeners) {
            listener.onRealVideoStart();
        }
    }

    /**
     * 是否VR正片
     */
    public boolean isVRVideo() {
        // Null-safe check; the VR getters below fall back to type 0 and mode 1 for non-panorama
        // video.
        return mVideoInfo != null ? mVideoInfo.isPanorama() : false;
    }


    /**
     * VR类型
     */
    public int getVRType() {
        return isVRVideo() ? getVideoInfo().getVRType() : 0;
    }

    /**
     * VR播放模式
     */
    public int getVRMode() {
        return isVRVideo() ? getVideoInfo().getVRMode() : 1;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        Logger.d(LogTag.TAG_PLAYER, "onSeekComplete");
        TLogUtil.playLog("onSeekComplete");
        // Clearing the flag lets onCurrentPositionUpdate start passing positions through again.
        isSeeking = false;
        for (PlayEventListener listener : mPlayEventListeners) {
            listener.onSeekComplete(mp);
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        Logger.d(LogTag.TAG_PLAYER,
                "onVideoSizeChanged:" + width + "x" + height);
        TLogUtil.playLog("onVideoSizeChanged:" + width + "x" + height);
        // For quality type 9, the value changeBitStreamLanguage also skips, size changes are
        // neither applied to the media player nor sent to listeners.
        if (mVideoInfo.getCurrentQuality() != 9) {
            mMediaPlayer.updateWidthAndHeight(width, height);
            for (PlayEventListener listener : mPlayEventListeners) {
                listener.onVideoSizeChanged(mp, width, height);
            }
        }
    }

    @Override
    public void onNewRequest(PlayVideoInfo playVideoInfo) {
    }

    // Order matters: the info is stored and given to the media player with its data source before
    // the state moves to 2. Listeners are then told, the property map is pushed, and only then
    // does the pending-start chain run. mPlayVideoInfo must already be set.
    @Override
    public void onGetVideoInfoSuccess(SdkVideoInfo videoInfo) {
        Logger.d(LogTag.TAG_PLAYER, "播放信息获取成功");
        TLogUtil.playLog("播放信息获取成功");

        TimeTrace.trace("RequestDone");

        mVideoInfo = videoInfo;
        mMediaPlayer.setVideoInfo(videoInfo);
        mMediaPlayer.setDataSource(videoInfo.isHLS(), videoInfo.isDRMVideo(),
                false, true, videoInfo.isPanorama(),
                mPlayVideoInfo.getFileType());

        mCurrentState = 2;

        if (mPlayTimeTrack != null) {
            mPlayTimeTrack.onBeforeVideoInfoGetted();
        }

        for (PlayEventListener listener : mPlayEventListeners) {
            listener.onGetVideoInfoSuccess(videoInfo);
        }

        // Player库透出超时时间
        setPlayerTimeout();

        Logger.d(LogTag.TAG_PLAYER, "播放信息获取成功+1");
        TimeTrace.trace("VideoInfoGettedDone");

        List<Interceptor<Void>> pendingStartInterceptors = new ArrayList<>(
                mPendingStartInterceptors);
        Interceptor pendingStartInterceptor = new PendingStartInterceptor(this);
        pendingStartInterceptors.add(pendingStartInterceptor);
        RealInterceptionChain<Void> pendingStartChain = new RealInterceptionChain<>(
                pendingStartInterceptors, 0);
        pendingStartChain.proceed();

    }

    private int getPreparingADTimeOutByPlayType() {
        // Returns 5 for local playback that is not downloading, otherwise 20.
        boolean isLocalPlayback = "local".equals(
                mVideoInfo.getPlayType()) && !mVideoInfo.isDownloading();
        int timeOut = isLocalPlayback ? 1 : 0;
        if (timeOut != 0) {
            return 5;
        }

        return 20;
    }

    private void setPlayerTimeout() {

        // In feeds mode nothing is written or pushed, so the media player keeps whatever
        // properties it already had.
        if (isFeedsMode()) {
            return;
        }

        //播放本地缓存优先
        if (getPlayVideoInfo() != null && "local".equals(
                mVideoInfo.getPlayType()) && mVideoInfo != null && mVideoInfo.isCached()
                && !mVideoInfo.isDownloading()) {
            String key_timeout = OrangeConfigProxy.getInstance().getConfig(
                    OrangeNamespaceConfig.getNetworkRetryConfig(
                            mVideoInfo.isHLS()), "key_timeout_local_ad", "1");
            String cdn_timeout = OrangeConfigProxy.getInstance().getConfig(
                    OrangeNamespaceConfig.getNetworkRetryConfig(
                            mVideoInfo.isHLS()), "cdn_timeout_local_ad", "1");
            String cdn_read_timeout = OrangeConfigProxy.getInstance().getConfig(
                    OrangeNamespaceConfig.getNetworkRetryConfig(
                            mVideoInfo.isHLS()), "cdn_read_timeout_local_ad",
                    "1");

            mPlayerTimeout.put(1, key_timeout);
            mPlayerTimeout.put(2, cdn_timeout);
            mPlayerTimeout.put(3, cdn_read_timeout);
            Logger.d(LogTag.TAG_PLAYER,
                    "local cached pre_ad key_timeout" + key_timeout
                            + "  cdn_timeout--" + cdn_timeout
                            + "cdn_read_timeout" + cdn_read_timeout);
        }

        // A NullPointerException from the sampling check leaves the flag false, so key 62 becomes
        // "0".
        boolean isSampled = false;
        try {
            isSampled = VpmProxy.statCheckSampled("vpm", "playHeartbeat");
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }

        mPlayerTimeout.put(62, isSampled ? "1" : "0");

        // Key 63 first tries the comma-separated bucket list. When the list is absent or does not
        // parse, it falls back to the percentage form, which defaults to "0" and is treated as 0
        // if not numeric.
        if (mContext != null) {
            String bucket = OrangeConfigProxy.getInstance().getConfig(
                    OrangeNamespaceConfig.getNetworkRetryConfig(
                            mVideoInfo.isHLS()),
                    "enabled_user_buckets_v2", null);
            int[] bucketv2 = parseAdaptiveSpeedConfig(bucket);
            if (null != bucketv2) {
                String utid = UtProxy.getInstance().getUtdid();
                String on = hitAdaptiveSpeed(utid, bucketv2);
                Logger.d(TAG, "hitAdaptiveSpeedV2:" + on);
                mPlayerTimeout.put(63, on);
            } else {
                String onConfig = OrangeConfigProxy.getInstance().getConfig(
                        OrangeNamespaceConfig.getNetworkRetryConfig(
                                mVideoInfo.isHLS()), "enabled_user_buckets",
                        "0");
                int enabledPercent = 0;
                try {
                    enabledPercent = Integer.parseInt(onConfig);
                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                }
                String utid = UtProxy.getInstance().getUtdid();
                String on = hitAdaptiveSpeed(utid, enabledPercent);
                Logger.d(TAG, "hitAdaptiveSpeed:" + on);
                mPlayerTimeout.put(63, on);
            }
        }

        //是否打开启播大包上报
        mPlayerTimeout.put(91, getPlayerConfig().getExtras().getString(
                "ENABLE_REPORT_BUFFERSET", "0"));

        mMediaPlayer.setPropertyTimeout(mPlayerTimeout);
    }

    private String hitAdaptiveSpeed(String utid, int enabledPercent) {
        // The percentage is scaled to the 64-character alphabet: 50 gives 32, so a utid character
        // whose alphabet position is below 32 gives "1", and 100 gives 64. Anything under 2 gives
        // 0 and therefore "0". Ids of 4 characters or fewer give "0", and a character outside the
        // alphabet gives index -1, which is also "0".
        int on = enabledPercent * 64 / 100;
        if (null == utid || utid.length() <= 4 || on <= 0) {
            return "0";
        }
        //获取后4位中，倒数第四位数
        int lastFour = utid.charAt(utid.length() - 4);
        String codeOf64 = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789/+";
        int index = codeOf64.indexOf(lastFour);
        return index >= 0 && index < on ? "1" : "0";
    }

    // Unlike the percentage form, this accepts ids of exactly 4 characters. The character's
    // alphabet position is reduced modulo 10, so position 37 maps to 7 and hits when 7 is listed.
    // A character outside the alphabet gives -1 % 10, which is -1 in Java.
    private String hitAdaptiveSpeed(String utid, int[] upArray) {
        if (null == utid || utid.length() < 4) {
            return "0";
        }
        int lastFour = utid.charAt(utid.length() - 4);//取utid倒数第四位
        String codeOf64 = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789/+";
        int index = codeOf64.indexOf(lastFour) % 10;
        if (null != upArray) {
            for (int up : upArray) {
                if (index == up) {
                    return "1";
                }
            }
        }
        return "0";
    }

    // "1,3,5" parses to {1, 3, 5}. Null input, an empty string, or any entry that is not a plain
    // integer (such as " 3" with a space) makes the whole result null.
    private int[] parseAdaptiveSpeedConfig(String upList) {
        int result[] = null;
        if (null != upList) {
            try {
                String[] entries = upList.split(",");
                result = new int[entries.length];
                for (int i = 0; i < entries.length; i++) {
                    result[i] = Integer.parseInt(entries[i]);
                }
            } catch (NumberFormatException nfe) {
                result = null;
            }
        }
        return result;
    }

    // Local non-downloading playback gets 5, RTMP gets 60, and everything else gets 20.
    private int getLoadingTimeOutByPlayType() {
        boolean isLocalPlayback =
                "local".equals(mVideoInfo.getPlayType())
                        && !mVideoInfo.isDownloading();

        boolean isRtmp = mVideoInfo.isRTMP();

        return isLocalPlayback ? 5 : isRtmp ? 60 : 20;
    }

    @Override
    public void onGetVideoInfoFailed(VideoRequestError error) {

        // An error without an info keeps the current info. Both fields move to 3, and listeners
        // then receive the error.
        if (error.getVideoInfo() != null) {
            mVideoInfo = error.getVideoInfo();
        }

        mCurrentState = 3;
        mTargetState = 3;
        for (PlayEventListener listener : mPlayEventListeners) {
            listener.onGetVideoInfoFailed(error);
        }
    }

    @Override
    public void onStart() {
        for (PlayEventListener listener : mPlayEventListeners) {
            listener.onStart();
        }
    }

    @Override
    public void onPause() {
        for (PlayEventListener listener : mPlayEventListeners) {
            listener.onPause();
        }
    }

    @Override
    public void onRelease() {
        for (PlayEventListener listener : mPlayEventListeners) {
            listener.onRelease();
        }
    }

    @Override
    public void onSeekTo() {
        for (PlayEventListener listener : mPlayEventListeners) {
            listener.onSeekTo();
        }
    }

    @Override
    public void onRePlay() {
        for (PlayEventListener listener : mPlayEventListeners) {
            listener.onRePlay();
        }
    }

    // Listeners get a final callback, and then both lists are emptied, so later events reach no
    // one.
    @Override
    public void onPlayerDestroy() {
        for (PlayEventListener listener : mPlayEventListeners) {
            listener.onPlayerDestroy();
        }
        mPlayEventListeners.clear();
        mPlayStatisticListeners.clear();
    }

    @Override
    public void onChangeLanguage(String code, String name) {
        for (PlayEventListener listener : mPlayEventListeners) {
            listener.onChangeLanguage(code, name);
        }
    }

    @Override
    public SdkVideoInfo getVideoInfo() {
        return mVideoInfo;
    }

    @Override
    public PlayVideoInfo getPlayVideoInfo() {
        return mPlayVideoInfo;
    }

    @Override
    public void destroy() {
        Logger.d(LogTag.TAG_PLAYER, "destroy");
        TLogUtil.playLog("destroy");
        // Cancels pending main-thread work, such as the delayed surface runnable, before the
        // destroy notification goes out.
        mPlayerHandler.removeCallbacksAndMessages(null);
        onPlayerDestroy();
    }

    @Override
    public void changeVideoSize(int width, int height) {
        Logger.d(LogTag.TAG_PLAYER,
                "changeVideoSize:" + width + "x" + height);
        TLogUtil.playLog("changeVideoSize:" + width + "x" + height);
        mMediaPlayer.changeVideoSize(width, height);

    }

    @Override
    public void changeLanguage(String code, String name) {

        Logger.d(LogTag.TAG_PLAYER, "changeVideoLanguage:" + code);
        TLogUtil.playLog("changeVideoLanguage:" + code);

        // The new code is remembered for later playVideo calls. Listeners are told, and the play
        // is released before a stream in the new language is chosen and started.
        mLanguage = code;
        onChangeLanguage(code, name);
        release();

        int qualityType = mVideoInfo.getCurrentBitStream().getQualityType();
        int currentPosition = getCurrentPosition();
        // The current position becomes the start time of the restarted play. If no stream matches
        // the language, null is stored as the current bit stream.
        mVideoInfo.setStartTime(currentPosition);
        BitStream bitStream = changeBitStreamLanguage(mVideoInfo, code,
                qualityType);
        mVideoInfo.setCurrentBitStream(bitStream);
        start();

    }

    // Only streams in the requested language that are not quality type 9 are considered. An exact
    // quality-type match is returned at once. Otherwise the stream whose quality weight is nearest
    // wins: with a current weight of 50, candidates at 30 and 60 give gaps of 20 and 10, so 60 is
    // chosen. Ties keep the earlier stream, and gaps of at least QUALITY_WEIGHT_MAX_GAP are never
    // chosen.
    private BitStream changeBitStreamLanguage(SdkVideoInfo videoInfo,
                                              String languageCode, int currentQualityType) {
        BitStream result = null;
        int distance = SdkVideoInfo.QUALITY_WEIGHT_MAX_GAP;
        List<BitStream> list = videoInfo.getBitStreamList();
        if (!ListUtils.isEmpty(list)) {
            for (BitStream bitstream : list) {
                // 清晰度是MEDIA_PLAY_TYPE_AUDIO时跳过切码率
                if (languageCode.equals(bitstream.getAudioLang()) && bitstream
                        .getQualityType() != 9) {
                    if (bitstream.getQualityType() == currentQualityType) {// 判断清晰度类型是否相同
                        return bitstream;
                    } else {
                        // 计算版本间的权重差值，有些版本处于两个版本之间，需要确定选择哪个版本播放.选择权重更接近的那个
                        int weightGap = Math.abs((SdkVideoInfo.QualityWeight
                                .getQualityWeight(bitstream.getQualityType())).weight
                                - (SdkVideoInfo.QualityWeight
                                .getQualityWeight(currentQualityType)).weight);
                        if (weightGap < distance) {
                            distance = weightGap;
                            result = bitstream;
                        }
                    }
                }

            }

        }
        return result;
    }

    @Override
    public void enableVoice(int enable) {
        mMediaPlayer.enableVoice(enable);
    }

    @Override
    public void setVideoRendCutMode(int rendcutmode, float RatioOfOutputImageToInput,
                                    float FOVRatio) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setVideoRendCutMode(rendcutmode, RatioOfOutputImageToInput,
                    FOVRatio);
        }
    }

    @Override
    public void setVideoOrientation(int videoOrientation) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setVideoOrientation(videoOrientation);
        }
    }

    @Override
    public void setPlaybackParam(int mode, String param) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setPlaybackParam(mode, param);
        }
    }

    @Override
    public void addProperty(Integer key, String value) {
        if (mMediaPlayer != null) {
            mMediaPlayer.addProperty(key, value);
        }
    }

    @Override
    public int getVoiceStatus() {
        return mMediaPlayer.getVoiceStatus();
    }

    @Override
    public void setRequestTimeout(int timeInSeconds) {
    }

    @Override
    public void setPlayTimeout(int timeInSeconds) {
    }

    // A null listener is refused with an error log instead of being added.
    @Override
    public void addPlayEventListener(PlayEventListener playEventListener) {
        if (null != playEventListener) {
            mPlayEventListeners.add(playEventListener);
        } else {
            Logger.e(TAG,
                    "error! addPlayEventListener() playEventListener == null ");
        }
    }

    @Override
    public void addFirstPlayEventListener(PlayEventListener playEventListener) {
        // Inserting at index 0 makes this listener receive each event before all listeners added
        // earlier.
        mPlayEventListeners.add(0, playEventListener);
    }

    @Override
    public void addPlayStatisticListener(
            PlayStatisticListener playStatisticListener) {
        mPlayStatisticListeners.add(playStatisticListener);
    }

    @Override
    public boolean realStarted() {
        return realStarted;
    }

    @Override
    public void addPendingStartInterceptor(Interceptor<Void> interceptor) {
        mPendingStartInterceptors.add(interceptor);
    }

    @Override
    public void addStartInterceptor(Interceptor<Void> interceptor) {
        mStartInterceptors.add(interceptor);
    }

    @Override
    public void addSeekInterceptor(Interceptor<Integer> interceptor) {
        mSeekInterceptors.add(interceptor);
    }

    @Override
    public void addErrorInterceptor(Interceptor<ErrorParam> interceptor) {
        mErrorInterceptors.add(interceptor);
    }

    @Override
    public void addNetworkErrorInterceptor(Interceptor<ErrorParam> interceptor) {
        mNetworkErrorInterceptors.add(interceptor);
    }

    @Override
    public void addRequestInterceptor(Interceptor<PlayVideoInfo> interceptor) {
        mRequestInterceptors.add(interceptor);
    }

    // Same state change and notification as onGetVideoInfoFailed, but the current video info is
    // never replaced.
    @Override
    public void notifyGetVideoInfoFailed(VideoRequestError e) {
        Logger.d(LogTag.TAG_PLAYER, "播放信息获取失败");
        TLogUtil.playLog("播放信息获取失败");

        mCurrentState = 3;
        mTargetState = 3;

        for (PlayEventListener listener : mPlayEventListeners) {
            listener.onGetVideoInfoFailed(e);
        }
    }

    @Override
    public int getCurrentState() {
        return mCurrentState;
    }

    @Override
    public void addSurfaceCallback(SurfaceView surfaceView) {
        // The media player itself acts as the SurfaceHolder callback, so it sees surface creation
        // and destruction directly.
        surfaceView.getHolder().addCallback(mMediaPlayer);
    }

    @Override
    public void removeSurfaceCallback(SurfaceView surfaceView) {
        surfaceView.getHolder().removeCallback(mMediaPlayer);
    }

    @Override
    public void setSurfaceTextureListener(TextureView textureView) {
        // The media player is both the texture listener and the holder of the view reference.
        textureView.setSurfaceTextureListener(mMediaPlayer);
        mMediaPlayer.setTextureView(textureView);
    }

    @Override
    public void switchDataSource() {
        // SwitchDataSourceInterceptor runs after the registered ones, and the chain value starts
        // at -1.
        List<Interceptor<Integer>> switchDataSourceInterceptors = new ArrayList<>(
                mSwitchDataSourceInterceptors);
        Interceptor switchDataSourceInterceptor = new SwitchDataSourceInterceptor(
                this);
        switchDataSourceInterceptors.add(switchDataSourceInterceptor);
        RealInterceptionChain<Integer> switchDataSourceChain = new RealInterceptionChain<>(
                switchDataSourceInterceptors, 0, -1);
        switchDataSourceChain.proceed();
    }

    @Override
    public void onPreparing() {
        Logger.d(LogTag.TAG_PLAYER, "onPreparing");
        TLogUtil.playLog("onPreparing");
        for (PlayEventListener listener : mPlayEventListeners) {
            listener.onPreparing();
        }
    }

    @Override
    public void setMidADDataSource(String datasource) {
        Logger.d(LogTag.TAG_PLAYER, "setMidADDataSource:" + datasource);
        TLogUtil.playLog("setMidADDataSource:" + datasource);
        mMediaPlayer.setMidADDataSource(datasource);
    }

    @Override
    public void setMidAdUrl(String datasource) {
        Logger.d(LogTag.TAG_PLAYER, "setMidAdUrl:" + datasource);
        TLogUtil.playLog("setMidAdUrl:" + datasource);
        mMediaPlayer.setMidAdUrl(datasource);
    }

    @Override
    public void setBinocularMode(boolean IsBinocular) {
        mMediaPlayer.setBinocularMode(IsBinocular);
    }

    @Override
    public void resetPanoramic() {
        mMediaPlayer.resetPanoramic();
    }

    @Override
    public void setRotationMatrix(int screenWidth, float[] Matrix) {
        mMediaPlayer.setRotationMatrix(screenWidth, Matrix);
    }

    @Override
    public boolean isSeeking() {
        return isSeeking;
    }

    @Override
    public void onAdInteract() {
        Logger.d(LogTag.TAG_PLAYER, "mCurrentPlayer.onAdInteract");
        TLogUtil.playLog("mCurrentPlayer.onAdInteract");
        mMediaPlayer.onAdInteract();
    }

    @Override
    public void setScreenOnWhilePlaying(boolean flag) {
        Logger.d(LogTag.TAG_PLAYER, "setScreenOnWhilePlaying:" + flag);
        mMediaPlayer.setScreenOnWhilePlaying(flag);
    }

    @Override
    public void addSwitchDataSourceInterceptor(Interceptor<Integer> interceptor) {
        mSwitchDataSourceInterceptors.add(interceptor);
    }

    @Override
    public void setIsFeedsMode(boolean isFeedsMode) {
        mMediaPlayer.setIsFeedsMode(isFeedsMode);
    }

    @Override
    public boolean isFeedsMode() {
        return mMediaPlayer.isFeedsMode();
    }

    @Override
    public void prepareMidAD() {
        Logger.d(LogTag.TAG_PLAYER, "prepareMidAD");
        TLogUtil.playLog("prepareMidAD");
        mMediaPlayer.prepareMidAD();
    }

    @Override
    public void playMidADConfirm(int currentPosition, int realPlayTime) {
        Logger.d(LogTag.TAG_PLAYER, "playMidADConfirm videoTime:" + currentPosition + " adTime:" + realPlayTime);
        TLogUtil.playLog("playMidADConfirm videoTime:" + currentPosition + " adTime:" + realPlayTime);
        mMediaPlayer.playMidADConfirm(currentPosition, realPlayTime);
    }

    @Override
    public void skipCurPreAd() {
        Logger.d(LogTag.TAG_PLAYER, "skipCurPreAd");
        TLogUtil.playLog("skipCurPreAd");
        mMediaPlayer.skipCurPreAd();
    }


    @Override
    public void switchPlayerMode(int mode, int vrType) {
        Logger.d(LogTag.TAG_PLAYER, "switchPlayerMode mode:" + mode + " vrType:" + vrType);
        TLogUtil.playLog("switchPlayerMode mode:" + mode + " vrType:" + vrType);
        mMediaPlayer.switchPlayerMode(mode, vrType);
    }

    @Override
    public void setGyroscopeActive(boolean isActive) {
        mMediaPlayer.setGyroscopeActive(isActive);
    }

    @Override
    public void setGyroscope(float x, float y, float z, float w) {
        mMediaPlayer.setGyroscope(x, y, z, w);
    }

    @Override
    public void panGuesture(int state, float distanceX, float distanceY) {
        mMediaPlayer.panGuesture(state, distanceX, distanceY);
    }

    @Override
    public void pinchForZoom(int state, float zoom) {
        mMediaPlayer.pinchForZoom(state, zoom);
    }

    @Override
    public void setRenderVideo(boolean isRender) {
        Logger.d(LogTag.TAG_PLAYER, "setRenderVideo:" + isRender);
        TLogUtil.playLog("setRenderVideo:" + isRender);
        mMediaPlayer.setRenderVideo(isRender);

    }

    @Override
    public List<String> getDefinition() {
        return DefinitionInfo.getDefinitions(mVideoInfo);
    }

    @Override
    public void onVideoConnectDelay(int connectDelay) {
        for (PlayStatisticListener listener : mPlayStatisticListeners) {
            listener.onVideoConnectDelay(connectDelay);
        }
    }

    @Override
    public void onAdConnectDelay(int connectDelay) {
        for (PlayStatisticListener listener : mPlayStatisticListeners) {
            listener.onAdConnectDelay(connectDelay);
        }
    }

    @Override
    public void onVideo302Delay(int redirectDelay) {
        for (PlayStatisticListener listener : mPlayStatisticListeners) {
            listener.onVideo302Delay(redirectDelay);
        }
    }

    @Override
    public void onAd302Delay(int redirectDelay) {
        for (PlayStatisticListener listener : mPlayStatisticListeners) {
            listener.onAd302Delay(redirectDelay);
        }
    }

    @Override
    public void onIsInitial(int isInitial) {
        for (PlayStatisticListener listener : mPlayStatisticListeners) {
            listener.onIsInitial(isInitial);
        }
    }

    @Override
    public void onDropVideoFrames(int droppedFrame) {
        for (PlayStatisticListener listener : mPlayStatisticListeners) {
            listener.onDropVideoFrames(droppedFrame);
        }
    }

    @Override
    public void onVideoRealIpUpdate(int type, int ip) {
        for (PlayStatisticListener listener : mPlayStatisticListeners) {
            listener.onVideoRealIpUpdate(type, ip);
        }
    }

    // Network errors do not stop playback first, unlike the three-argument onError. The message id
    // and object are carried into the ErrorParam for the chain.
    @Override
    public void onError(MediaPlayer mp, int what, int extra, int msg_id,
                        Object obj) {
        Logger.d(LogTag.TAG_PLAYER, "OnNetworkError what:" + what + "  extra:" + extra + " msg:" + msg_id + " obj:" + obj);
        TLogUtil.playLog("OnNetworkError what:" + what + "  extra:" + extra + " msg:" + msg_id + " obj:" + obj);

        List<Interceptor<ErrorParam>> networkErrorInterceptors = new ArrayList<>(
                mNetworkErrorInterceptors);
        Interceptor networkErrorInterceptor = new NetworkErrorInterceptor(
                this, mp, what, extra, msg_id, obj);
        networkErrorInterceptors.add(networkErrorInterceptor);
        ErrorParam errorParam = new ErrorParam(what, extra, msg_id, obj);
        RealInterceptionChain<ErrorParam> networkErrorChain = new RealInterceptionChain<>(
                networkErrorInterceptors, 0, errorParam);
        networkErrorChain.proceed();

    }

    @Override
    public void onStartLoading(Object obj) {
        for (PlayStatisticListener listener : mPlayStatisticListeners) {
            listener.onStartLoading(obj);
        }
    }

    @Override
    public void onVideoIndexUpdate(int index, int hostip) {
        for (PlayStatisticListener listener : mPlayStatisticListeners) {
            listener.onVideoIndexUpdate(index, hostip);
        }
    }

    @Override
    public void onSpeedUpdate(int speed) {
        for (PlayEventListener listener : mPlayEventListeners) {
            listener.onSpeedUpdate(speed);
        }
    }

    @Override
    public void onPlayHeartSixtyInterval() {
        for (PlayEventListener listener : mPlayEventListeners) {
            listener.onPlayHeartSixtyInterval();
        }
    }

    @Override
    public void onPlayHeartTwentyInterval() {
        for (PlayEventListener listener : mPlayEventListeners) {
            listener.onPlayHeartTwentyInterval();
        }
    }

    @Override
    public void onTimeOut() {
        for (PlayEventListener listener : mPlayEventListeners) {
            listener.onTimeOut();
        }
    }

    @Override
    public void onNotifyChangeVideoQuality() {
        for (PlayEventListener listener : mPlayEventListeners) {
            listener.onNotifyChangeVideoQuality();
        }
    }

    @Override
    public void setAudioEnhance(boolean AudioEnhance) {
        mMediaPlayer.setAudioEnhance(AudioEnhance);
    }

    /**
     * 设置播放器速度
     */
    @Override
    public void setPlaySpeed(double speed) {
        Logger.d(LogTag.TAG_PLAYER, "setPlaySpeed:" + speed);
        TLogUtil.playLog("setPlaySpeed:" + speed);
        // A call with speed 1 is ignored while no speed has been set, so mPlaySpeed stays 0 and
        // quality changes do not re-apply it. After setPlaySpeed(1.5), a later setPlaySpeed(1) is
        // stored and applied because mPlaySpeed is no longer 0.
        if (mPlaySpeed != 0 || speed != 1) {
            mPlaySpeed = speed;
            mMediaPlayer.setPlaySpeed(speed);
        }
    }

    @Override
    public double getPlaySpeed() {
        return mPlaySpeed;
    }

    @Override
    public void replay() {
        Logger.d(LogTag.TAG_PLAYER, "replay");
        TLogUtil.playLog("replay");
        // Replay releases, resets progress to 0 so the restart begins from the start, notifies
        // listeners and then starts again.
        release();
        mVideoInfo.setProgress(0);
        onRePlay();
        start();
    }

    @Override
    public void skipAllAd() {
        Logger.d(LogTag.TAG_PLAYER, "skipAllAd");
        TLogUtil.playLog("skipAllAd");
        mMediaPlayer.skipAllAd();
    }

    @Override
    public void playBackupAD(String backupAdUrl, int adType) {
        mMediaPlayer.playBackupAD(backupAdUrl, adType);
    }

    @Override
    public void setTrack(ITrack track) {
        // The track must not be null. Its play-time track is shared with the media player, so both
        // record into the same object.
        mTrack = track;
        mPlayTimeTrack = track.getPlayTimeTrack();
        mMediaPlayer.setPlayTimeTrack(track.getPlayTimeTrack());
    }

    @Override
    public int generateCacheFile(String videoUrl, String saveName) {
        return mMediaPlayer.generateCacheFile(videoUrl, saveName);
    }

    @Override
    public void setPositionFrequency(int position) {
        mMediaPlayer.setPositionFrequency(position);
    }

    @Override
    public void addStartLoadingInterceptor(Interceptor<Void> interceptor) {
        mStartLoadingInterceptors.add(interceptor);
    }

    @Override
    public void onError(int what, int extra) {
        // Delegates with a null MediaPlayer, so it takes the same stop-then-error-chain path.
        onError(null, what, extra);
    }

    // 影片预加载与播放相关API
    @Override
    public void preloadDataSource(String url, int index) {
        Logger.d(LogTag.TAG_PLAYER, "preloadDataSource:" + url + " " + index);
        TLogUtil.playLog("preloadDataSource:" + url + " " + index);
        mMediaPlayer.preloadDataSource(url, index);
    }

    @Override
    public void setEnhanceMode(boolean isvr, float ix, float iy) {
        Logger.d(LogTag.TAG_PLAYER,
                "setEnhanceMode:" + isvr + " percent:" + ix + " ratio:" + iy);
        mMediaPlayer.setEnhanceMode(isvr, ix, iy);
    }

    @Override
    public int getDownloadSpeed(int[] params) {
        // Returns -1 unless the state is 4 or one of the active states checked by isPlayerActive.
        if (!isPlayerActive() && mCurrentState != 4) {
            Logger.d(LogTag.TAG_PLAYER,
                    "getDownloadSpeed in invalid state:" + mCurrentState);
            return -1;
        }

        return mMediaPlayer.getDownloadSpeed(params);
    }

    @Override
    public String getPlayerInfoByKey(int key) {
        return mMediaPlayer.getPlayerInfoByKey(key);
    }

    @Override
    public int getVideoCode() {
        // Outside the active states this returns 5 instead of asking the media player.
        if (!isPlayerActive()) {
            Logger.d(LogTag.TAG_PLAYER,
                    "getAvgKeyFrameSize in invalid state:" + mCurrentState);
            return 5;
        }

        return mMediaPlayer.getVideoCode();
    }

    private boolean isPlayerActive() {
        // True for states 5 to 9. It differs from isPlaying, which covers 4 to 8 and leaves out
        // the paused state 9.
        return mCurrentState == 6 || mCurrentState == 8
                || mCurrentState == 9
                || mCurrentState == 5
                || mCurrentState == 7;
    }

    @Override
    public double getAvgKeyFrameSize() {
        // The three statistics getters return 0 outside the active states instead of querying the
        // media player.
        if (!isPlayerActive()) {
            Logger.d(LogTag.TAG_PLAYER,
                    "getAvgKeyFrameSize in invalid state:" + mCurrentState);
            return 0;
        }

        return mMediaPlayer.getAvgKeyFrameSize();
    }

    @Override
    public double getAvgVideoBitrate() {
        if (!isPlayerActive()) {
            Logger.d(LogTag.TAG_PLAYER,
                    "getAvgVideoBitrate in invalid state:" + mCurrentState);
            return 0;
        }

        return mMediaPlayer.getAvgVideoBitrate();
    }

    @Override
    public double getVideoFrameRate() {
        if (!isPlayerActive()) {
            Logger.d(LogTag.TAG_PLAYER,
                    "getVideoFrameRate in invalid state:" + mCurrentState);
            return 0;
        }

        return mMediaPlayer.getVideoFrameRate();
    }

    // 图片截取相关接口
    @Override
    public int screenShotOneFrame(AssetManager assetManager, String destinationPath,
                                  int imageSizeRatio, int needFrameImage, int videoType, String PathOfLogo,
                                  int logoDisplay, int latitude, int longitude, int width) {
        return mMediaPlayer.screenShotOneFrame(assetManager, destinationPath, imageSizeRatio,
                needFrameImage, videoType, PathOfLogo, logoDisplay, latitude,
                longitude, width);
    }

    @Override
    public int getVideoHeight() {
        return mMediaPlayer.getVideoHeight();
    }

    @Override
    public int getVideoWidth() {
        return mMediaPlayer.getVideoWidth();
    }

    @Override
    public void setRequestFactory(VideoInfoRequest.Factory factory) {
        this.mVideoInfoRequestFactory = factory;
    }

    @Override
    public VideoInfoRequest.Factory getRequestFactory() {
        return mVideoInfoRequestFactory;
    }

    @Override
    public int screenShotMultiFramesBegin(AssetManager assetManager, String destinationPath,
                                          int imageSizeRatio, int MaxFrameImageQuality, int videoType, String PathOfLogo,
                                          int logoDisplay, int latitude, int longitude, int width) {
        return mMediaPlayer.screenShotMultiFramesBegin(assetManager, destinationPath, imageSizeRatio,
                MaxFrameImageQuality, videoType, PathOfLogo, logoDisplay, latitude,
                longitude, width);
    }

    @Override
    public int screenShotMultiFramesEnd() {
        return mMediaPlayer.screenShotMultiFramesEnd();
    }

    @Override
    public int screenShotMultiFramesBegin(String videoUrl, int space,
                                          int uiWidth, String outPicUrl, int outpicWidth,
                                          int outpicHeight, int maxOutPics) {

        return mMediaPlayer.screenShotMultiFramesBegin(videoUrl, space, uiWidth,
                outPicUrl, outpicWidth, outpicHeight, maxOutPics);
    }

    @Override
    public int screenShotMultiFramesEnd(int width, int height, int maxTime,
                                        int maxSpace, int outPicOnce, int outPicIndexOnce, int cropW,
                                        int cropH, String logoUrl, int logoW, int logoH, int logoX, int logoY) {
        return mMediaPlayer.screenShotMultiFramesEnd(width, height, maxTime,
                maxSpace, outPicOnce, outPicIndexOnce, cropW, cropH, logoUrl, logoW,
                logoH, logoX, logoY);
    }

    @Override
    public int combineVideoBegin(String outputurl, int space, int uiWidth, String leftPic,
                                 String rightPic, int cropx1, int cropy1, int cropw1, int croph1, int cropx2,
                                 int cropy2, int cropw2, int croph2) {
        return mMediaPlayer.combineVideoBegin(outputurl, space, uiWidth, leftPic,
                rightPic, cropx1, cropy1, cropw1, croph1, cropx2, cropy2, cropw2,
                croph2);
    }

    @Override
    public int combineVideoEnd() {
        return mMediaPlayer.combineVideoEnd();
    }

    @Override
    public void setOnScreenShotFinishListener(
            OnScreenShotFinishListener listener) {
        this.mOnScreenShotFinishListener = listener;
    }

    @Override
    public void setOnCombineVideoListener(OnCombineVideoListener listener) {
        this.mOnCombineVideoListener = listener;
    }

    @Override
    public void setProperty(int key, String value) {

        if (mMediaPlayer != null) {
            mMediaPlayer.setProperty(key, value);
        }
    }

    @Override
    public void preloadPlayerAndAddDataSource(String url) {
        TLogUtil.playLog("preloadPlayerAndAddDataSource()" + url);
        // The property map is pushed before the data source is added, so the added source plays
        // with the current timeouts.
        setPlayerTimeout();
        mMediaPlayer.addDataSource(url);
    }

    @Override
    public void onReceivePlayByPreload(String url) {
        for (PlayStatisticListener listener : mPlayStatisticListeners) {
            listener.onReceivePlayByPreload(url);
        }
    }

    @Override
    public void onVideoCurrentIndexUpdate(int Vrt) {
        for (PlayStatisticListener listener : mPlayStatisticListeners) {
            listener.onVideoCurrentIndexUpdate(Vrt);
        }
    }

    @Override
    public void onCdnSwitch() {
        for (PlayStatisticListener listener : mPlayStatisticListeners) {
            listener.onCdnSwitch();
        }
    }

    @Override
    public void onCpuUsage(int cpuUsage) {
        for (PlayStatisticListener listener : mPlayStatisticListeners) {
            listener.onCpuUsage(cpuUsage);
        }
    }

    @Override
    public void onInfo(int what, int what1, int extra, Object extraObject,
                       long native_MainThread) {
        for (PlayStatisticListener listener : mPlayStatisticListeners) {
            listener.onInfo(what, what1, extra, extraObject, native_MainThread);
        }
    }

    @Override
    public void changeSurface(SurfaceView surface) {
        Logger.d(LogTag.TAG_PLAYER, "playerimpl->changeSurface()");
        TLogUtil.playLog("playerimpl->changeSurface()");
        // Removing the callback before adding it keeps the media player registered only once on
        // this holder. The runnable posted 50 ms later on the main thread is cancelled if destroy
        // runs first.
        if (null != surface) {
            SurfaceHolder surfaceholder = surface.getHolder();
            if (null != surfaceholder) {
                surfaceholder.removeCallback(mMediaPlayer);
            }
            surfaceholder.addCallback(mMediaPlayer);
            mMediaPlayer.setDisplay(surfaceholder);
            mPlayerHandler.postDelayed(new SurfaceDisplayRunnable(this, surfaceholder), 50);
        }
    }

    @Override
    public VideoInfoRequest getVideoInfoRequest() {
        return mVideoInfoRequest;
    }

    @Override
    public void onNoTrackStartLoading() {
        Logger.d(LogTag.TAG_PLAYER, "onNoTrackStartLoading");

        // Shares the registered start-loading interceptors with onStartLoading but ends with
        // NoTrackStartLoadingInterceptor.
        List<Interceptor<Void>> startLoadingInterceptors = new ArrayList<>(
                mStartLoadingInterceptors);
        Interceptor startLoadingInterceptor =
                new NoTrackStartLoadingInterceptor(this);
        startLoadingInterceptors.add(startLoadingInterceptor);
        RealInterceptionChain<Void> startLoadingChain = new RealInterceptionChain<>(
                startLoadingInterceptors, 0);
        startLoadingChain.proceed();
    }

    @Override
    public void onNoTrackEndLoading() {
        Logger.d(LogTag.TAG_PLAYER, "onNoTrackEndLoading");

        // Unlike onEndLoading, this does not restore mCurrentState from mTargetState; it only
        // relays the event, and nothing is relayed after stop or release.
        if (mCurrentState == 10 || mCurrentState == 11) {
            Logger.e(LogTag.TAG_PLAYER,
                    "onNoTrackEndLoading in wrong state, mCurrentState="
                            + mCurrentState);
            return;
        }

        for (PlayEventListener listener : mPlayEventListeners) {
            listener.onNoTrackEndLoading();
        }
    }

    @Override
    public PlayTimeTrack getPlayTimeTrack() {
        return mPlayTimeTrack;
    }

    @Override
    public ITrack getTrack() {
        return mTrack;
    }

    @Override
    public void setDataSourceProcessor(IDataSourceProcessor IDataSourceProcessor) {
        mMediaPlayer.setDataSourceProcessor(IDataSourceProcessor);
    }

    @Override
    public IDataSourceProcessor getDataSourceProcessor() {
        return mMediaPlayer.getDataSourceProcessor();
    }

    @Override
    public PlayerConfig getPlayerConfig() {
        return mPlayerConfig;
    }

    @Override
    public void setInterfaceOrientation(int degree) {
        mMediaPlayer.setInterfaceOrientation(degree);

    }

    // Returns false here, so a non-direct play is not held back by a preload strategy in this
    // class.
    public boolean isPreloadStrategy(PlayVideoInfo playVideoInfo) {

        return false;
    }


    @Override
    public boolean onStartPlayPostAD(int adType) {
        Logger.d(LogTag.TAG_PLAYER, "onStartPlayPostAD");

        TLogUtil.playLog("onStartPlayPostAD");
        // Only acts when the info still has an after-video. For quality type 9 the after-video is
        // dropped, and the play completes at once through onComplete without listeners hearing of
        // the post-roll. For other qualities listeners are told.
        if (mVideoInfo != null && mVideoInfo.hasAfterVideo()) {
            if (mVideoInfo.getCurrentQuality() == 9) {
                mVideoInfo.removeAfterVideo();
                onComplete();
            } else {
                for (PlayEventListener listener : mPlayEventListeners) {
                    listener.onStartPlayPostAD(adType);
                }
            }

        }
        return false;
    }

    @Override
    public boolean onEndPlayPostAD(int adType) {
        // Listeners hear the end of the post-roll only while the after-video is still attached, so
        // it stays silent after the type 9 case has removed it.
        if (mVideoInfo != null && mVideoInfo.hasAfterVideo()) {
            for (PlayEventListener listener : mPlayEventListeners) {
                listener.onEndPlayPostAD(adType);
            }
        }

        return false;
    }

    @Override
    public void addAfterVideoUrl(int pausedPosition) {
        addAfterVideoInfo(pausedPosition);
    }

    @Override
    public void onRealVideoCompletion() {
        Logger.d("Aftervideoplugin", "onRealVideoCompletion");
        for (PlayEventListener listener : mPlayEventListeners) {
            listener.onRealVideoCompletion();
        }
    }

    @Override
    public void playPostAd() {
        mMediaPlayer.playPostAD();
    }

    @Override
    public void onVideoSliceStart(int duration, int sliceType) {
        for (PlayEventListener listener : mPlayEventListeners) {
            listener.onVideoSliceStart(duration, sliceType);
        }
    }

    @Override
    public void onVideoSliceEnd(int position, int sliceType) {
        for (PlayEventListener listener : mPlayEventListeners) {
            listener.onVideoSliceEnd(position, sliceType);
        }
    }

    @Override
    public void onScreenShotFinished() {
        // Screenshot and preview events go to the single listener set through
        // setOnScreenShotFinishListener, not to the play event listeners.
        if (null != mOnScreenShotFinishListener) {
            mOnScreenShotFinishListener.onScreenShotFinished();
        }
    }

    @Override
    public void onScreenShotProgress(int percentage) {
        if (null != mOnScreenShotFinishListener) {
            mOnScreenShotFinishListener.onScreenShotProgress(percentage);
        }
    }

    @Override
    public void onScreenShotError(int errorCode) {
        if (null != mOnScreenShotFinishListener) {
            mOnScreenShotFinishListener.onScreenShotError(errorCode);
        }
    }

    @Override
    public void onPreviewChange(Object object) {
        if (null != mOnScreenShotFinishListener) {
            mOnScreenShotFinishListener.onPreviewChange(object);
        }
    }

    @Override
    public void onPreviewEnd() {
        if (null != mOnScreenShotFinishListener) {
            mOnScreenShotFinishListener.onPreviewEnd();
        }
    }

    @Override
    public void onCombineProgress(int progress) {
        // Combine events go to the single listener set through setOnCombineVideoListener.
        if (null != mOnCombineVideoListener) {
            mOnCombineVideoListener.onCombineProgress(progress);
        }
    }

    @Override
    public void onCombineVideoFinish() {
        if (null != mOnCombineVideoListener) {
            mOnCombineVideoListener.onCombineVideoFinish();
        }
    }

    @Override
    public void onCombineError(int errorCode) {
        if (null != mOnCombineVideoListener) {
            mOnCombineVideoListener.onCombineError(errorCode);
        }
    }

    @Override
    public int getReleaseState() {
        return mReleaseState;
    }

    @Override
    public void setLaifengTSMode(int channelId) {
        mMediaPlayer.setLaifengTSMode(channelId);
    }

    @Override
    public void setPursueVideoFrameType(int bForward) {
        mMediaPlayer.setPursueVideoFrameType(bForward);
    }

    @Override
    public void setLiveBufferProperty(String buffer_init_time,
                                      String buffer_ms_time) {
        mMediaPlayer.setLiveBufferProperty(buffer_init_time, buffer_ms_time);

    }

    @Override
    public void setPlayerMode(int displayMode) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setPlayerMode(displayMode);
        }
    }

    @Override
    public void addCompleteInterceptor(Interceptor<Void> completeInterceptor) {
        // Interceptors added here run, in the order they were added, ahead of CompleteInterceptor
        // in onCompletion.
        this.mCompleteInterceptors.add(completeInterceptor);
    }

    @Override
    public void setNightMode(int mode) {
        if (mMediaPlayer != null) {
            Logger.d(BasePlayerImpl.TAG, "设置护眼模式： level=" + mode);
            mMediaPlayer.setNightMode(mode);
        }
    }

    @Override
    public void onSubtitleUpdate(AssSubtitle assSubtitle) {
        // Subtitle updates go to every play event listener in list order.
        for (PlayEventListener listener : mPlayEventListeners) {
            listener.onSubtitleUpdate(assSubtitle);
        }
    }
}
