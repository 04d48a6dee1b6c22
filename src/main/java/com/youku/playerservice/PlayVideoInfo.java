package com.youku.playerservice;

import java.util.List;

/**
 * What a host asks the player to play: a video id, or with direct play a URL that skips the
 * video-info request, and a start point.
 */
public class PlayVideoInfo {
    /**
     * vid and isCache are public and also have getters; both paths read the same field.
     */
    public String vid;
    public String languageCode;
    public boolean panorama;
    public boolean isCache;
    private boolean playDirectly;
    private String url;
    private String ckey;
    private String psid;
    /**
     * Fields with no setter in this class keep the Java defaults: null for references, 0 for ints
     * and false for booleans.
     */
    private int requestQuality;
    private String drmKey;
    private List<String> streamSegList;
    private int segsTotalVideoMilliSeconds;
    private int startTime;
    /**
     * Defaults to -1, which means no start position until setPoint is called.
     */
    private int point = -1;
    private String title;
    private String showId;
    private int playType;
    private String fileType;

    public PlayVideoInfo(String vid) {
        this.vid = vid;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public boolean isPlayDirectly() {
        return playDirectly;
    }

    /** Direct play of a URL: no video-info request is made. */
    public void setUrl(String url) {
        // playDirectly becomes true even for a null url, and nothing in this class sets it back to
        // false.
        this.url = url;
        this.playDirectly = true;
    }

    public String getUrl() {
        return url;
    }

    public String getCkey() {
        return ckey;
    }

    public String getPsid() {
        return psid;
    }

    public int getRequestQuality() {
        return requestQuality;
    }

    public String getDrmKey() {
        return drmKey;
    }

    public List<String> getStreamSegList() {
        return streamSegList;
    }

    public int getSegsTotalVideoMilliSeconds() {
        return segsTotalVideoMilliSeconds;
    }

    public int getStartTime() {
        return startTime;
    }

    /** Start position in ms; negative means none. */
    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public String getTitle() {
        return title;
    }

    public String getVid() {
        return vid;
    }

    public String getShowId() {
        return showId;
    }

    public int getPlayType() {
        return playType;
    }

    public boolean isCache() {
        return isCache;
    }

    public String getFileType() {
        return fileType;
    }
}
