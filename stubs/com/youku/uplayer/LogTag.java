/*
 * Stand-in for the Youku native player's log tags (outside code that can't be had).
 */
package com.youku.uplayer;

public class LogTag {
    public static final String TAG_PLAYER = "YKPlayer";
}
