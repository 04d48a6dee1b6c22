/*
 * Runs GPU work on a private worker thread that owns an offscreen EGL context, and hands each
 * result back on a caller-supplied looper. The constructor starts the thread and queues setup
 * first, so setup always runs before any request. submit queues requests one at a time, in order,
 * to the subclass's process method on that thread. release tears down the context and stops the
 * thread. The onInit and onRelease hooks run on the worker thread while the context is current, so
 * subclasses can create and free GL resources there.
 */
package com.ant.imagefilter.process;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.alipay.multimedia.gles.EglCore10;

import javax.microedition.khronos.egl.EGLSurface;

public abstract class GPUProcessor<Request, Response> {
    private final Callback<Request, Response> callback;
    private final Handler callbackHandler;
    private Throwable lastError;
    private boolean ready;
    private HandlerThread workerThread;
    private WorkerHandler workerHandler;

    public interface Callback<Request, Response> {
        void onReady();

        void onResult(Response response);
    }

    protected abstract Response process(Request request);

    /**
     * Handles three message codes on the worker looper: 0 tears down, 1 sets up and 2 processes a
     * request. The EGL fields are used only on this thread.
     */
    private final class WorkerHandler extends Handler {
        private EglCore10 eglCore;
        private Looper looper;
        private EGLSurface surface;

        WorkerHandler(Looper looper) {
            super(looper);
            this.looper = looper;
        }

        @Override // android.os.Handler
        public final void handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    // release the EGL context and stop the worker thread
                    removeMessages(2);
                    GPUProcessor.this.onRelease();
                    this.eglCore.releaseSurface(this.surface);
                    this.eglCore.release();
                    try {
                        // Stops the looper so the worker thread ends. Messages sent after this
                        // point are never handled.
                        this.looper.quit();
                        return;
                    } catch (Exception e) {
                        Log.e("GPUProcessor", e.getMessage());
                        return;
                    }
                case 1:
                    // set up an offscreen EGL context on the worker thread
                    this.eglCore = new EglCore10();
                    // Gives the context a surface so makeCurrent can bind it to this worker
                    // thread.
                    this.surface = this.eglCore.createOffscreenSurface(1, 1);
                    this.eglCore.makeCurrent(this.surface);
                    GPUProcessor.this.onInit();
                    // Ready is reported only after onInit has finished, and it arrives on the
                    // callback looper.
                    GPUProcessor.this.notifyReady();
                    return;
                case 2:
                    // process a request and deliver the result on the callback looper
                    final Response response = GPUProcessor.this.process((Request) message.obj);
                    GPUProcessor.this.callbackHandler.post(new Runnable() {
                        @Override // java.lang.Runnable
                        public final void run() {
                            GPUProcessor.this.callback.onResult(response);
                        }
                    });
                    return;
                default:
                    return;
            }
        }
    }

    public GPUProcessor(Callback<Request, Response> callback, Looper looper) {
        this.callback = callback;
        this.callbackHandler = new Handler(looper);
        // The thread name adds this object's string form, so each processor gets its own name.
        this.workerThread = new HandlerThread("filter_thread" + this);
        this.workerThread.start();
        // HandlerThread.getLooper waits until the started thread has its looper ready.
        this.workerHandler = new WorkerHandler(this.workerThread.getLooper());
        this.workerHandler.sendEmptyMessage(1);
    }

    public final void submit(Request request) {
        // Message code 2 carries the request as its obj field, and requests are handled in the
        // order they are submitted.
        this.workerHandler.sendMessage(this.workerHandler.obtainMessage(2, request));
    }

    public final void release() {
        this.workerHandler.sendEmptyMessage(0);
    }

    protected void onInit() {
    }

    protected void onRelease() {
    }

    private void notifyReady() {
        this.callbackHandler.post(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                GPUProcessor.this.ready = true;
                GPUProcessor.this.lastError = null;
                GPUProcessor.this.callback.onReady();
            }
        });
    }
}
