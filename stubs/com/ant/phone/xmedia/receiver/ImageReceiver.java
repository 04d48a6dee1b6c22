/*
 * Stand-in for the xmedia camera frame source (a device): an initialised receiver gets every frame
 * the camera hands to onCameraFrame.
 */
package com.ant.phone.xmedia.receiver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ImageReceiver {

    public interface ImageCallback {
        void onYuvFrameAvailable(byte[] data, int width, int height, int rotation);

        void onRgbFrameAvailable(byte[] data, int width, int height);
    }

    private static final List<ImageReceiver> RECEIVERS = new CopyOnWriteArrayList<>();

    private volatile ImageCallback callback;

    public void init() {
        RECEIVERS.add(this);
    }

    public void uninit() {
        RECEIVERS.remove(this);
    }

    public void setCallback(ImageCallback callback) {
        this.callback = callback;
    }

    /** Called by the camera with each NV21 preview frame. */
    public static void onCameraFrame(byte[] nv21, int width, int height, int rotation) {
        for (ImageReceiver receiver : RECEIVERS) {
            ImageCallback cb = receiver.callback;
            if (cb != null) {
                cb.onYuvFrameAvailable(nv21, width, height, rotation);
            }
        }
    }
}
