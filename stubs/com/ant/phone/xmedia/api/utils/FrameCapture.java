/*
 * Stand-in for the xmedia debug frame capture (outside code that can't be had): logs the frame it
 * would save.
 */
package com.ant.phone.xmedia.api.utils;

import com.ant.phone.xmedia.log.MLog;

public class FrameCapture {

    public void capture(byte[] data, int width, int height, int rotation) {
        MLog.debug("FrameCapture", "frame " + width + "x" + height + " rotation " + rotation + ", " + data.length + " bytes");
    }
}
