/*
 * Stand-in for the Youku native player's decoder capabilities (a device): this device decodes
 * the HD2 and HD3 (1080p) streams.
 */
package com.youku.uplayer;

public class MediaPlayerProxy {

    public static boolean isHD2Supported() {
        return true;
    }

    public static boolean isHD3Supported() {
        return true;
    }
}
