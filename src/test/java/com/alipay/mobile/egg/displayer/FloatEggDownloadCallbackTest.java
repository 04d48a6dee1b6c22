/*
 * Checks the float egg download callback against a real PNG file. An error report leaves the
 * window empty, while a finished download adds one ImageView whose tag is the effect group. The
 * displayer is an empty anonymous subclass, and the main looper is drained after each callback
 * before the window's children are counted.
 */
package com.alipay.mobile.egg.displayer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alipay.android.phone.mobilecommon.multimedia.api.data.APMultimediaTaskModel;
import com.alipay.android.phone.mobilecommon.multimedia.file.data.APFileDownloadRsp;
import com.alipay.mobile.egg.EggEffectGroup;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The float egg's image download, as the multimedia service reports it. */
@RunWith(RobolectricTestRunner.class)
public class FloatEggDownloadCallbackTest {
    /**
     * The rule deletes egg.png when the test ends.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void finishedDownloadPutsTheEggInTheWindowAndAnErrorDoesNot() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout window = new FrameLayout(activity);
        activity.setContentView(window);
        EggEffectGroup group = new EggEffectGroup();
        File image = tmp.newFile("egg.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // An 8×8 ARGB bitmap is written as PNG so the callback has an image it can decode.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        FloatEggDownloadCallback callback = new FloatEggDownloadCallback(new AbsEggsEffectDisplayer() {
        }, activity, window, group);

        // The error report points at the same valid file, so only the kind of callback decides
        // that nothing is added.
        callback.onDownloadError(new APMultimediaTaskModel(), new APFileDownloadRsp(image.getPath()));
        // Any work the callback posted to the main looper runs before the window is checked.
        shadowOf(getMainLooper()).idle();
        assertEquals(0, window.getChildCount());

        callback.onDownloadFinished(new APMultimediaTaskModel(), new APFileDownloadRsp(image.getPath()));
        shadowOf(getMainLooper()).idle();
        assertEquals(1, window.getChildCount());
        assertTrue(window.getChildAt(0) instanceof ImageView);
        // The added view carries the group passed to the callback as its tag.
        assertSame(group, window.getChildAt(0).getTag());
    }
}
