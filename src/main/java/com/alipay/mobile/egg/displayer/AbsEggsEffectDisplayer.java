package com.alipay.mobile.egg.displayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alipay.android.phone.mobilecommon.multimedia.file.data.APFileDownloadRsp;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.egg.EggEffectGroup;

/**
 * Base of the egg effect displayers.
 */
public abstract class AbsEggsEffectDisplayer {

    /**
     * Puts the downloaded float egg image at the bottom end of the window's layout, tagged with its
     * effect group; nothing is shown when the file is not an image.
     */
    final void addFloatEggToWin(APFileDownloadRsp rsp, Context context, final FrameLayout layout, EggEffectGroup group) {
        // decodeFile gives null for a file it cannot decode, and the warning then logs the whole
        // reply. Decoding runs on the calling thread; only adding the view is posted.
        Bitmap bitmap = BitmapFactory.decodeFile(rsp.getSavePath());
        if (bitmap == null) {
            LoggerFactory.getTraceLogger().warn("EggMgr", "floatEgg not an image: " + rsp);
            return;
        }
        final ImageView egg = new ImageView(context);
        egg.setImageBitmap(bitmap);
        egg.setTag(group);
        // The add is posted to the layout's thread, so this method may be called off the main
        // thread without touching the view tree.
        layout.post(new Runnable() {
            @Override
            public void run() {
                layout.addView(egg, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
            }
        });
    }
}
