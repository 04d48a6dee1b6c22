/*
 * Stand-in for the Youku video-info (UPS) stream of one quality and audio language (outside code
 * that can't be had).
 */
package com.youku.playerservice.data;

public class BitStream {
    private final int qualityType;
    private final String audioLang;

    public BitStream(int qualityType, String audioLang) {
        this.qualityType = qualityType;
        this.audioLang = audioLang;
    }

    public int getQualityType() {
        return qualityType;
    }

    public String getAudioLang() {
        return audioLang;
    }
}
