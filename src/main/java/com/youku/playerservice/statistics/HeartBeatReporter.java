/*
 * Builds a playback heartbeat and commits it through VpmProxy, at most once per reportInterval,
 * driven by position-change callbacks. The constructor starts an asynchronous LoginStatusLoader
 * that writes isVip and isLogin on this object. Until that finishes, both stay false and are
 * reported that way. Network income, network speed and the AASC flag are pushed in through setters
 * and read at each beat.
 */
package com.youku.playerservice.statistics;

import android.util.Log;

import com.youku.playerservice.Player;
import com.youku.playerservice.statistics.proxy.VpmProxy;
import com.youku.playerservice.util.MappingTable;

import java.util.HashMap;
import java.util.Map;

public class HeartBeatReporter {
    boolean isLogin;
    boolean isVip;
    long lastReportTime;
    Player mPlayer;
    private int mNetWorkIncome;
    private String mNetWorkSpeed;

    /**
     * 定时上报数据的间隔，默认1分钟
     */
    long reportInterval = 60 * 1000L;
    private int mEnableAASC;

    public HeartBeatReporter(Player player) {
        mPlayer = player;
        // Starts the async login and VIP lookup; the constructor returns without waiting for it.
        deferredSetup();
    }

    void deferredSetup() {
        new LoginStatusLoader(this).execute();
    }

    void sendHeartBeat() {
        Log.d("HeartBeat", "beat!");
        Map<String, String> extInfoData = new HashMap<>();
        Map<String, Double> extStatisticsData = new HashMap<>();
        String realStream = MappingTable.getQualityText(mPlayer.getVideoInfo().getCurrentQuality());
        extInfoData.put("vid", mPlayer.getVideoInfo().getVid());
        extInfoData.put("playWay", mPlayer.getVideoInfo().isCached() ? "local" : "net");
        extInfoData.put("isRTMPE", mPlayer.getVideoInfo().isRTMP() + "");
        extInfoData.put("isP2P", "false");
        extInfoData.put("memberType", isVip ? "vip" : "n/a");
        extInfoData.put("isLogin", isLogin + "");
        // 当为-1时，格式使用播放清晰度
        if ("-1".equals(realStream))
            realStream = mPlayer.getVideoInfo().getCurrentQuality() + "";
        extInfoData.put("format", realStream);
        extInfoData.put("videoType", mPlayer.getVideoInfo().getVideoCtype());
        extInfoData.put("netWorkIncome", mNetWorkIncome + "");
        extInfoData.put("AASC_Enabled", mEnableAASC + "");
        // Holds null until onNetWorkSpeed is first called; after that, a null argument is stored
        // as the text "null" by String.valueOf.
        extInfoData.put("netWorkSpeed", mNetWorkSpeed);
        VpmProxy.commitHeartBeatStatistics(extInfoData, extStatisticsData);
    }

    public void OnCurrentPositionChangeListener(int positon) {
        // Sends at most one beat per interval. Because lastReportTime starts at 0, the first
        // callback always sends. With the 60000 ms default, a callback 59 s after the last beat is
        // skipped and one at 60 s sends.
        if (System.currentTimeMillis() - lastReportTime >= reportInterval) {
            lastReportTime = System.currentTimeMillis();
            sendHeartBeat();
        }
    }

    public void onNetWorkIncome(int kbps) {
        mNetWorkIncome = kbps;
    }

    public void onNetWorkSpeed(Object obj) {
        mNetWorkSpeed = String.valueOf(obj);
    }

    public int getEnableAASC() {
        return mEnableAASC;
    }

    public void setEnableAASC(int enableAASC) {
        mEnableAASC = enableAASC;
    }
}
