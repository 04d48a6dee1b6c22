/*
 * Stand-in for the Youku video-info (UPS) segment of a trailing video (outside code that can't be
 * had).
 */
package com.youku.upsplayer.module;

public class PreVideoSegs {
    public int total_milliseconds_video;
    public String cdn_url;
    public String rtmp_url;
}
