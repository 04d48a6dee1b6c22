/*
 * Kept apart from PlayEventListener and registered through Player.addPlayStatisticListener. It
 * carries measurements and raw native info rather than playback state.
 */
package com.youku.playerservice;

/**
 * Statistic events the player sends to a host: delays, network, frames and native info.
 */
public interface PlayStatisticListener {
    void onVideoConnectDelay(int connectDelay);

    void onAdConnectDelay(int connectDelay);

    void onVideo302Delay(int redirectDelay);

    void onAd302Delay(int redirectDelay);

    void onIsInitial(int isInitial);

    void onDropVideoFrames(int droppedFrame);

    void onVideoRealIpUpdate(int type, int ip);

    /**
     * Unlike the no-argument onStartLoading that PlayEventListener inherits, this one takes an
     * object.
     */
    void onStartLoading(Object obj);

    void onVideoIndexUpdate(int index, int hostip);

    void onReceivePlayByPreload(String url);

    void onVideoCurrentIndexUpdate(int Vrt);

    void onCdnSwitch();

    void onCpuUsage(int cpuUsage);

    void onInfo(int what, int what1, int extra, Object extraObject, long native_MainThread);
}
