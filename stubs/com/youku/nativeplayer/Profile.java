/*
 * Stand-in for the Youku native player's profile set-up (outside code that can't be had, native):
 * nothing to set up.
 */
package com.youku.nativeplayer;

import android.content.Context;

public class Profile {

    public static void initProfile(String name, String userAgent, Context context) {
    }
}
