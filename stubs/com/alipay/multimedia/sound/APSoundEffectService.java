/*
 * Stand-in for the multimedia sound effect service (outside code that can't be had): makes a sound
 * effect of a raw resource.
 */
package com.alipay.multimedia.sound;

import android.content.Context;

public class APSoundEffectService {
    public SoundEffect create(Context context, int rawId) {
        return new SoundEffect(context, rawId);
    }
}
