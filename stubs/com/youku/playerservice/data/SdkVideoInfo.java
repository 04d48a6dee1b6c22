/*
 * Stand-in for the Youku video-info (UPS) answer (outside code that can't be had): a plain holder
 * of a video's streams, duration and play position. Values the UPS server would fill and nothing
 * here sets keep their defaults (a network play, no trial, no trailing video, no VR, no DRM).
 */
package com.youku.playerservice.data;

import com.youku.playerservice.PlayVideoInfo;
import com.youku.upsplayer.module.PreVideoSegs;

import java.util.ArrayList;
import java.util.List;

public class SdkVideoInfo {
    /** Any two qualities are close enough to switch between. */
    public static final int QUALITY_WEIGHT_MAX_GAP = 5;

    /** Rank of a quality, higher is better: 1080p 4, HD2 3, HD 2, SD 1, others 0. */
    public static final class QualityWeight {
        public final int weight;

        private QualityWeight(int weight) {
            this.weight = weight;
        }

        public static QualityWeight getQualityWeight(int quality) {
            switch (quality) {
                case 4:
                    return new QualityWeight(4);
                case 0:
                    return new QualityWeight(3);
                case 1:
                    return new QualityWeight(2);
                case 2:
                    return new QualityWeight(1);
                default:
                    return new QualityWeight(0);
            }
        }
    }

    public static class AntiTheaftBean {
        public String ckey;
        public String psid;
    }

    public static class Trial {
        public String type;
    }

    public final AntiTheaftBean antiTheaftBean = new AntiTheaftBean();
    public int afterVideoDuration;
    private String url;
    private List<String> segList;
    private int duration;
    private int startTime;
    private int currentQuality;
    private String directUrlDrmKey;
    private int progress;
    private String title;
    private String vid;
    private String showId;
    private boolean hls;
    private boolean panorama;
    private BitStream currentBitStream;
    private final List<BitStream> bitStreamList = new ArrayList<>();

    public SdkVideoInfo() {
    }

    public SdkVideoInfo(String url) {
        this.url = url;
    }

    public SdkVideoInfo(List<String> segList, int totalMilliSeconds, int startTime) {
        this.segList = segList;
        this.duration = totalMilliSeconds;
        this.startTime = startTime;
    }

    public int getCurrentQuality() {
        return currentQuality;
    }

    public void setCurrentQuality(int currentQuality) {
        this.currentQuality = currentQuality;
    }

    public void setDirectUrlDrmKey(String directUrlDrmKey) {
        this.directUrlDrmKey = directUrlDrmKey;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setPlayVideoInfo(PlayVideoInfo playVideoInfo) {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public void setShowId(String showId) {
        this.showId = showId;
    }

    public boolean isHLS() {
        return hls;
    }

    public void setHLS(boolean hls) {
        this.hls = hls;
    }

    public boolean isPanorama() {
        return panorama;
    }

    public void setIsPanorama(boolean panorama) {
        this.panorama = panorama;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public BitStream getCurrentBitStream() {
        return currentBitStream;
    }

    public void setCurrentBitStream(BitStream currentBitStream) {
        this.currentBitStream = currentBitStream;
    }

    public List<BitStream> getBitStreamList() {
        return bitStreamList;
    }

    public boolean hasAfterVideo() {
        return false;
    }

    public PreVideoSegs getAfterVideoStreamSeg(int quality) {
        return null;
    }

    public void removeAfterVideo() {
    }

    public Trial getTrial() {
        return null;
    }

    public boolean isDownloading() {
        return false;
    }

    public int getVRType() {
        return 0;
    }

    public int getVRMode() {
        return 1;
    }

    public boolean isDRMVideo() {
        return directUrlDrmKey != null;
    }

    public String getPlayType() {
        return "net";
    }

    public boolean isCached() {
        return false;
    }

    public boolean isRTMP() {
        return false;
    }

    public boolean isDolby() {
        return false;
    }

    public boolean hasHD3BitStream() {
        return false;
    }

    public boolean containHD3PlayStream() {
        return false;
    }

    public String getVideoCtype() {
        return "";
    }
}
