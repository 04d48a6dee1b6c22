/*
 * Plain stand-in for the multimedia EGL 1.0 core (a device's GPU, which this host has not): it hands
 * out offscreen surfaces and tracks which one is current on the thread; no GL context exists.
 */
package com.alipay.multimedia.gles;

import javax.microedition.khronos.egl.EGLSurface;

public class EglCore10 {
    private EGLSurface current;
    private boolean released;

    public EGLSurface createOffscreenSurface(int width, int height) {
        if (released) {
            throw new IllegalStateException("EGL core released");
        }
        return new EGLSurface() {
        };
    }

    public void makeCurrent(EGLSurface surface) {
        current = surface;
    }

    public void releaseSurface(EGLSurface surface) {
        if (current == surface) {
            current = null;
        }
    }

    public void release() {
        current = null;
        released = true;
    }
}
