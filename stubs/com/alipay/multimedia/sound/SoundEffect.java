/*
 * Stand-in for the multimedia sound effect (outside code that can't be had): one short raw sound,
 * loaded into a SoundPool and played on demand.
 */
package com.alipay.multimedia.sound;

import android.content.Context;
import android.media.SoundPool;

public class SoundEffect {
    private final SoundPool pool;
    private final int soundId;

    SoundEffect(Context context, int rawId) {
        pool = new SoundPool.Builder().setMaxStreams(1).build();
        soundId = pool.load(context, rawId, 1);
    }

    public void play() {
        pool.play(soundId, 1f, 1f, 1, 0, 1f);
    }
}
