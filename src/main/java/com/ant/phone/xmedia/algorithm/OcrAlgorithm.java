/*
 * Runs text recognition on camera YUV frames. An ImageReceiver callback copies each accepted frame
 * into one shared buffer, sets a busy flag, and posts a message to a private HandlerThread. That
 * thread builds the native XNN instance and an OcrWrapper, maps the region of interest into frame
 * coordinates, runs either plain recognition or the EAST path, and hands the results to the
 * caller's callback. The callback thread and the work thread share yuvBuffer, busy, running,
 * rotation and nativeInstance. Callers use init, then start, then stop, and stop blocks until the
 * work thread quits or 2.5 s pass.
 */
package com.ant.phone.xmedia.algorithm;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.ant.phone.xmedia.XMediaEngine;
import com.ant.phone.xmedia.api.utils.FrameCapture;
import com.ant.phone.xmedia.api.utils.ImageUtils;
import com.ant.phone.xmedia.api.utils.OtherUtils;
import com.ant.phone.xmedia.config.ConfigManager;
import com.ant.phone.xmedia.data.DebugSwitch;
import com.ant.phone.xmedia.log.MLog;
import com.ant.phone.xmedia.ocr.OcrEastResult;
import com.ant.phone.xmedia.ocr.OcrResult;
import com.ant.phone.xmedia.ocr.OcrWrapper;
import com.ant.phone.xmedia.params.ErrorInfo;
import com.ant.phone.xmedia.params.XMediaOcrEastResult;
import com.ant.phone.xmedia.params.XMediaOcrResult;
import com.ant.phone.xmedia.params.XMediaResponse;
import com.ant.phone.xmedia.params.XMediaResult;
import com.ant.phone.xmedia.receiver.ImageReceiver;
import com.ant.phone.xmedia.uclog.OCRReport;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import xnn.XNNJNI;

public class OcrAlgorithm {
    private static final String TAG = "OcrAlgorithm";
    /**
     * Message codes handled by WorkHandler; they are also used by cancelMessages to drop queued
     * work of one kind.
     */
    private static final int MSG_INIT = 0;
    private static final int MSG_YUVOCR = 1;
    private static final int MSG_UNINIT = 2;
    private static final int MSG_QUIT = 3;
    private static final int MSG_YUVOCR_EAST = 4;

    /**
     * Bit flags tested against mode; when both are set, frames go to the plain OCR path but still
     * get the EAST frame skipping.
     */
    private static final int MODE_OCR = 0x10;
    private static final int MODE_OCR_EAST = 0x20;

    /**
     * Handle returned by XNNJNI.init; 0 means not initialized, and every frame path checks it
     * before using the native side.
     */
    private long nativeInstance = 0L;
    /**
     * True from the moment a frame is queued until its handler finishes, so at most one frame
     * waits in yuvBuffer or is being recognized.
     */
    private volatile boolean busy = false;

    private HandlerThread workThread = null;
    private WorkHandler workHandler = null;
    /**
     * Bit mask from init; it decides which message a frame becomes and whether frames are thinned.
     */
    private int mode = MODE_OCR;
    /**
     * Counts frames whose handler ran past its try block since the last handleInit; it is used
     * only in log output.
     */
    private int frameIndex = 0;
    /**
     * Set by start and cleared by stop; the callback and both handlers check it, so frames
     * arriving or finishing after stop are dropped.
     */
    private volatile boolean running = false;
    /**
     * Latest frame rotation in degrees, written by the camera callback and read later on the work
     * thread; 0, 90, 180 and 270 are the only values the handlers accept.
     */
    private int rotation = 0;
    /**
     * Holds the one frame copy that a queued handler reads; it is only overwritten once busy has
     * gone back to false.
     */
    private byte[] yuvBuffer;
    /**
     * Counts frames only while DebugSwitch is enabled, to pick every 60th frame for capture.
     */
    private int frameCounter = 0;
    /**
     * Monitor for the stop/quit handshake: stop waits on it and quitThread notifies it.
     */
    private Object lock = new Object();
    private String modelPath;
    private int modelType = 0;
    private String[] extraModels;
    private int[] extraModelTypes;
    private XMediaEngine.XMediaCallback callback;
    /**
     * Region of interest as fractions of the upright image: left, top, width, height at indices 0
     * to 3.
     */
    private float[] roi;
    private ImageReceiver imageReceiver;
    private FrameCapture frameCapture;
    /**
     * Frame counter for the EAST path; frame 0 is processed, frames 1 to 9 are skipped, frame 10
     * is processed, and so on.
     */
    private long skipCounter = 0;
    private OCRReport report;
    private OcrWrapper ocrWrapper;

    /**
     * Runs on the ImageReceiver's thread; it filters frames and, for an accepted frame, copies it
     * and posts work instead of doing recognition here.
     */
    private ImageReceiver.ImageCallback imageCallback = new ImageReceiver.ImageCallback() {
        @Override
        public void onYuvFrameAvailable(byte[] data, int width, int height, int rotation) {
            MLog.debug(TAG, "############onYuvFrameAvailable begin, w:" + width + ", h:" + height + ", rotation:" + rotation);
            // In debug builds every 60th frame is saved twice, once unrotated and once with the
            // frame's own rotation.
            if (DebugSwitch.enabled) {
                if (++frameCounter%60 == 0) {
                    if (frameCapture == null) {
                        frameCapture = new FrameCapture();
                    }
                    frameCapture.capture(data, width, height, 0);
                    frameCapture.capture(data, width, height, rotation);
                }
            }
            // Rotation is recorded before any early return, so the handlers always see the
            // rotation of the latest delivered frame.
            OcrAlgorithm.this.rotation = rotation;
            if (!running) {
                MLog.debug(TAG, "not running yet, return\n");
                return;
            }
            // Init runs asynchronously on the work thread, so frames can arrive after start but
            // before the native instance exists.
            if (0 == nativeInstance) {
                MLog.debug(TAG, "onYuvFrameAvailable but xnn not initialized, just return.\n");
                return;
            }
            // Only frames where the counter is a multiple of 10 pass, for example frames 0, 10 and
            // 20, while frames 1 to 9 return here.
            if ((mode & MODE_OCR_EAST) != 0) {
                //east检测时每10帧只处理1帧
                if (skipCounter++ %10 != 0) {
                    MLog.debug(TAG, "onYuvFrameAvailable but xnn is not ready, just return.\n");
                    return;
                }
            }

            // A frame arriving while the previous one is still queued or running is dropped, not
            // queued, so work never piles up behind a slow recognition.
            if (busy) {
                MLog.debug(TAG, "onYuvFrameAvailable but xnn is busy, just return.\n");
                return;
            }

            // The flag is set before the copy and the post; each handler clears it in its finally
            // block, and handleUninit clears it as well.
            busy = true;
            //异步线程，需要分配buffer
            if (yuvBuffer == null || yuvBuffer.length != data.length) {
                yuvBuffer = new byte[data.length];
                MLog.debug(TAG, "mYuvBuffer construct, size: " + data.length);
            }
            long arrayCopyTs = System.currentTimeMillis();
            // The copy is needed because the frame is processed later on the work thread, and the
            // source array may be reused once this callback returns. The buffer is sized again
            // whenever the frame size changes.
            System.arraycopy(data, 0, yuvBuffer, 0, yuvBuffer.length);
            MLog.debug(TAG, "arraycopy took " + (System.currentTimeMillis()-arrayCopyTs) + "ms");

            Message msg = Message.obtain();
            // The OCR bit takes priority; any mode without it, including one with neither bit, is
            // sent to the EAST handler. The frame size travels in arg1 and arg2.
            msg.what = (0 != (mode & MODE_OCR))? MSG_YUVOCR:MSG_YUVOCR_EAST;
            msg.arg1 = width;
            msg.arg2 = height;
            postMessage(msg);

            MLog.debug(TAG, "onYuvFrameAvailable end\n\n");
        }

        @Override
        public void onRgbFrameAvailable(byte[] data, int width, int height) {
        }
    };

    /**
     * Stores the parameters and posts an uninit followed by an init; nothing is recognized until
     * start sets running.
     */
    public final void init(String bizId, int mode, String modelID, String model_path, int modelType,
                     String[] extraModels, int[] extraModelsType, float[] roi,
                     XMediaEngine.XMediaCallback callback) {
        MLog.debug(TAG, "ocr init, model_path:" + model_path + ",modelType:" + modelType + ",extraModels:"
                + extraModels + ", extraModelTypes:" + extraModelsType+",bizId:"+bizId+", mode="+mode);
        this.mode = mode;
        this.modelPath = model_path;
        this.modelType = modelType;
        this.extraModels = extraModels;
        this.extraModelTypes = extraModelsType;
        this.callback = callback;
        this.roi = roi;
        
        // A fresh report is created for each init, and quitThread sends it when the thread stops.
        report = new OCRReport();
        report.setBizId(bizId);
        report.setBizType(mode);
        report.setModelId(modelID);

        // The receiver is created only when missing; stop sets it to null, so each init after a
        // stop creates a new one.
        if (null == imageReceiver) {
            imageReceiver = new ImageReceiver();
            imageReceiver.init();
            imageReceiver.setCallback(imageCallback);
        }

        // Uninit must come first because handleInit returns early while nativeInstance is nonzero,
        // so a second init would otherwise keep the old models.
        Message msg = Message.obtain();
        msg.what = MSG_UNINIT;
        postMessage(msg);

        msg = Message.obtain();
        msg.what = MSG_INIT;
        postMessage(msg);
    }

    /**
     * Only opens the gate for frames; it does not wait for handleInit to finish.
     */
    public final void start() {
        MLog.debug(TAG, "ocr start");
        running = true;

    }

    /**
     * Runs on the caller's thread and blocks for up to 2500 ms.
     */
    public final void stop() {
        running = false;
        if (null != imageReceiver) {
            imageReceiver.uninit();
            imageReceiver = null;
        }
        // Queued init and frame work is dropped, but busy is not cleared here; the uninit posted
        // below resets it on the work thread.
        cancelMessages(MSG_INIT);
        cancelMessages(MSG_YUVOCR);
        cancelMessages(MSG_YUVOCR_EAST);

        // If no live work thread exists, postMessage starts one just to run the uninit and the
        // quit.
        Message msg = Message.obtain();
        msg.what = MSG_UNINIT;
        postMessage(msg);

        msg = Message.obtain();
        msg.what = MSG_QUIT;
        postMessage(msg);

        // Returns when quitThread calls notifyAll or after 2500 ms, whichever comes first.
        synchronized (lock) {
            try {
                lock.wait(2500);
            } catch (InterruptedException e) {
                MLog.exception(TAG, "wait exp:", e);
            }
        }
        // Clearing the handler makes the next postMessage start a new work thread, since quitting
        // the looper ended the old one.
        workHandler = null;
        MLog.debug(TAG, "stop end");
    }

    /**
     * Runs on the work thread. It reports parameter and init failures through the callback and
     * leaves nativeInstance at 0 so frame handlers skip.
     */
    private void handleInit() {
        MLog.debug(TAG, "handleInit...");
        // The counter is reset even when init is skipped because an instance already exists.
        frameIndex = 0;
        long start = System.currentTimeMillis();
        if (0 != nativeInstance) {
            MLog.debug(TAG, "handleInit but already inited, just skip.");
            return;
        }
        String modelPath = this.modelPath;
        // A modelType of 1 marks the main model for the TFLite backend by prefixing the path
        // string.
        if (1 == modelType) {
            //TFLITE
            modelPath = "TFLITE|" + modelPath;
        }
        // Three extra model paths are required, used in order as xnnRecModel, lstmModel and
        // lexionModel; a shorter or null array yields error 1001.
        if (null == extraModels || extraModels.length < 3) {
            MLog.debug(TAG, "handleInit.mExtraModels is null or < 3");
            if (null != callback) {
                XMediaResponse response = new XMediaResponse();
                response.mErrInfo = new ErrorInfo(1001, "parameters error.");
                response.mMode = mode;
                callback.onResponse(response);
            }
            return;
        }
        // Any empty path among the three also yields error 1001 with no native call.
        String xnnRecModel = extraModels[0];
        String lstmModel = extraModels[1];
        String lexionModel = extraModels[2];
        if (TextUtils.isEmpty(xnnRecModel) || TextUtils.isEmpty(lstmModel) || TextUtils.isEmpty(lexionModel)) {
            MLog.debug(TAG, "handleInit.xnnRecModel:" + xnnRecModel + ",lstmModel:" + lstmModel);
            if (null != callback) {
                XMediaResponse response = new XMediaResponse();
                response.mErrInfo = new ErrorInfo(1001, "parameters error.");
                response.mMode = mode;
                callback.onResponse(response);
            }
            return;
        }
        // Only the first extra model type is read, and only xnnRecModel gets the TFLite prefix.
        if (null != extraModelTypes && extraModelTypes.length > 0 && (1 == extraModelTypes[0])) {
            //TFLITE
            xnnRecModel = "TFLITE|" + xnnRecModel;
        }

        //初始化
        if(OtherUtils.useDefaultConfig())
            nativeInstance = XNNJNI.init(OtherUtils.toNativeString(modelPath));
        else {
            // When the default config is not used, the native instance is built with the config
            // string from ConfigManager.
            ConfigManager.getInstance();
            String conf = ConfigManager.getXnnConfig();
            nativeInstance = XNNJNI.initWithConfiger(OtherUtils.toNativeString(modelPath), OtherUtils.toNativeString(conf));
        }
        // The wrapper is created before the zero check below, so it exists even after a failed
        // native init, and handleUninit releases it either way.
        ocrWrapper = new OcrWrapper(nativeInstance, xnnRecModel, lstmModel, lexionModel);
        long end = System.currentTimeMillis();
        MLog.debug(TAG, "init done, mNativeInstance: " + nativeInstance + ", cost time:" + (end-start) + "ms");
        // A zero handle yields error 10003; the frame handlers then return at their nativeInstance
        // check.
        if (0 == nativeInstance) {
            MLog.debug(TAG, "frame xnn algorithm init failed.");
            if (null != callback) {
                XMediaResponse response = new XMediaResponse();
                response.mErrInfo = new ErrorInfo(10003, "frame xnn algorithm init failed.");
                response.mMode = mode;
                callback.onResponse(response);
            }
        }
    }

    /**
     * Crops the upright image to the ROI and runs plain recognition on yuvBuffer. It reports only
     * a nonempty result with retCode 0, and the callback runs on the work thread.
     */
    private void handleYuvOcr(int width, int height) {
        MLog.debug(TAG, "handleYuvOcr.w=" + width + ",h=" + height);
        long beginTs = System.currentTimeMillis();
        try {
            if (0 == nativeInstance) {
                MLog.warn(TAG, "xnn not init. skip");
                return;
            }
            //作用：把输入的位图按指矩形框裁剪
            int imagew = width, imageh = height;
            // At 90 or 270 degrees the upright image is the frame with width and height swapped,
            // for example a 1280x720 frame becomes 720 wide and 1280 tall.
            if (rotation == 90 || rotation == 270) {
                imagew = height;
                imageh = width;
            }
            //默认为全屏
            int crop_l = 0, crop_t = 0, crop_w = imagew, crop_h = imageh;
            // Fractions are scaled by the upright size and truncated, for example a left of 0.1 on
            // a 720-wide image gives crop_l 72; without a roi the whole image is used.
            if (null != roi) {
                MLog.debug(TAG, "handleYuvOcr with roi:(" + roi[0] + "," + roi[1] + "," + roi[2] + "," + roi[3] + ")");
                crop_l = (int)(imagew * roi[0]);;
                crop_t = (int)(imageh * roi[1]);;
                crop_w = (int)(imagew * roi[2]);;
                crop_h = (int)(imageh * roi[3]);;
            }
            // Checked again here because stop may have run while this message waited in the queue.
            if (!running) {
                MLog.debug(TAG, "handleYuvOcr not running, return.");
                return;
            }

            // The wrapper gets the inverse rotation: 90 becomes 270, 270 becomes 90, 180 stays 180
            // and 0 stays 0.
            int orientation = 360 - rotation;
            if (360 == orientation) {
                orientation = 0;
            }

            int []roiRect;
            int dstWidth = crop_w;
            int dstHeight = crop_h;
            // The upright crop rectangle is mapped back into the unrotated frame's coordinates. At
            // 90 and 270 the axes swap. At 90, 180 and 270 an offset is measured from the far edge,
            // so for imageh=1000, crop_t=100 and crop_h=200 it becomes 700.
            if (rotation == 0) {
                roiRect = new int[4];
                roiRect[0] = crop_l;
                roiRect[1] = crop_t;
                roiRect[2] = crop_w;
                roiRect[3] = crop_h;
            } else if (rotation == 90) {
                roiRect = new int[4];
                roiRect[0] = crop_t;
                roiRect[1] = imagew - crop_w - crop_l;
                roiRect[2] = crop_h;
                roiRect[3] = crop_w;
            } else if (rotation == 180) {
                roiRect = new int[4];
                roiRect[0] = imagew - crop_w - crop_l;
                roiRect[1] = imageh - crop_h - crop_t;
                roiRect[2] = crop_w;
                roiRect[3] = crop_h;
            } else if (rotation == 270) {
                roiRect = new int[4];
                roiRect[0] = imageh - crop_h - crop_t;
                roiRect[1] = crop_l;
                roiRect[2] = crop_h;
                roiRect[3] = crop_w;
            } else {
                MLog.error(TAG, "rotation is not supported.");
                return;
            }
            // dstWidth and dstHeight are the crop size in upright coordinates, while roiRect is in
            // the raw frame's coordinates.
            OcrResult ocrResult = ocrWrapper.recognize(yuvBuffer, width, height, roiRect, orientation, dstWidth, dstHeight, report);
            if (ocrResult == null) {
                MLog.debug(TAG, "handleYuvOcr.ocrRecognize return null..");
                return;
            }
            // A nonzero code or an empty string ends the frame silently, with no callback.
            if (0 != ocrResult.retCode || TextUtils.isEmpty(ocrResult.recognizeResult)) {
                MLog.debug(TAG, "handleYuvOcr.ocrRecognize retCode=" + ocrResult.retCode + ",result=" + ocrResult.recognizeResult);
                return;
            }
            MLog.debug(TAG, "handleYuvOcr.result=" + ocrResult.recognizeResult);
            // Recognition can take long, so running is checked once more and a result that
            // finishes after stop is discarded.
            if (!running) {
                MLog.debug(TAG, "handleYuvOcr not running, return.");
                return;
            }
            // The report keeps only the latest successful frame's cost and text, measured from the
            // start of this handler.
            if (null != report) {
                long cost = System.currentTimeMillis() - beginTs;
                report.setTotalCost(cost);
                report.setResult(0);
                report.setRegResult(ocrResult.recognizeResult);
            }
            if (null != callback) {
                XMediaResponse response = new XMediaResponse();
                response.mErrInfo = new ErrorInfo(0, "no error");
                // The response mode is always MODE_OCR here, whatever mask was passed to init.
                response.mMode = MODE_OCR;
                List<XMediaResult> xMediaResultList = new ArrayList<>(1);
                XMediaOcrResult resultOcr = new XMediaOcrResult();
                resultOcr.ocrResult = ocrResult.recognizeResult;

                resultOcr.thumbnailWidth = ocrResult.thumbnailWidth;
                resultOcr.thumbnailHeight = ocrResult.thumbnailHeight;
                resultOcr.roiWidth = ocrResult.roiWidth;
                resultOcr.roiHeight = ocrResult.roiHeight;
                resultOcr.argb = ocrResult.argb;
                resultOcr.roiArgb = ocrResult.roiargb;
                resultOcr.cropRoiWidth = ocrResult.cropRoiWidth;
                resultOcr.cropRoiHeight = ocrResult.cropRoiHeight;
                resultOcr.cropRoiArgb = ocrResult.cropRoiArgb;
                xMediaResultList.add(resultOcr);
                response.mResult = xMediaResultList;
                // Here the cardImage key holds the bitmap of the ROI pixels, and labelImage holds
                // the thumbnail pixels.
                Bitmap roiImage = ImageUtils.argbToBitmap(ocrResult.roiargb, ocrResult.roiWidth, ocrResult.roiHeight);
                Bitmap cardImage = ImageUtils.argbToBitmap(ocrResult.argb, ocrResult.thumbnailWidth, ocrResult.thumbnailHeight);
                response.mExtraData = new HashMap<>();
                response.mExtraData.put("cardImage", roiImage);
                response.mExtraData.put("labelImage", cardImage);
                callback.onResponse(response);
            }

        } catch (Throwable throwable) {
            MLog.exception(TAG, "handleYuvOcr exp:", throwable);
        } finally {
            // This runs on every exit from the try, including the early returns, so the next frame
            // can be accepted.
            busy = false;
        }
        // It is reached only when the try block ran to its end or threw, not after an early return
        // inside it.
        frameIndex++;
        long endTs = System.currentTimeMillis();
        MLog.debug(TAG, "handleYuvOcr took " + (endTs - beginTs) + "ms, frame index:" + frameIndex);
    }

    /**
     * Same cropping and checks as handleYuvOcr, but the wrapper returns many text boxes, and their
     * coordinates are scaled to the crop size before the callback.
     */
    private void handleYuvOcrEast(int width, int height) {
        MLog.debug(TAG, "handleYuvOcrEast.w=" + width + ",h=" + height);
        long beginTs = System.currentTimeMillis();
        try {
            if (0 == nativeInstance) {
                MLog.warn(TAG, "xnn not init. skip");
                return;
            }
            //作用：把输入的位图按指矩形框裁剪
            int imagew = width, imageh = height;
            if (rotation == 90 || rotation == 270) {
                imagew = height;
                imageh = width;
            }
            //默认为全屏
            int crop_l = 0, crop_t = 0, crop_w = imagew, crop_h = imageh;
            if (null != roi) {
                MLog.debug(TAG, "handleYuvOcrEast with roi:(" + roi[0] + "," + roi[1] + "," + roi[2] + "," + roi[3] + ")");
                crop_l = (int)(imagew * roi[0]);;
                crop_t = (int)(imageh * roi[1]);;
                crop_w = (int)(imagew * roi[2]);;
                crop_h = (int)(imageh * roi[3]);;
            }
            if (!running) {
                MLog.debug(TAG, "handleYuvOcrEast not running, return.");
                return;
            }

            int orientation = 360 - rotation;
            if (360 == orientation) {
                orientation = 0;
            }

            int [] roiRect;
            int dstWidth = crop_w;
            int dstHeight = crop_h;
            // The mapping from the upright crop to frame coordinates is the same as in
            // handleYuvOcr.
            if (rotation == 0) {
                roiRect = new int[4];
                roiRect[0] = crop_l;
                roiRect[1] = crop_t;
                roiRect[2] = crop_w;
                roiRect[3] = crop_h;
            } else if (rotation == 90) {
                roiRect = new int[4];
                roiRect[0] = crop_t;
                roiRect[1] = imagew - crop_w - crop_l;
                roiRect[2] = crop_h;
                roiRect[3] = crop_w;
            } else if (rotation == 180) {
                roiRect = new int[4];
                roiRect[0] = imagew - crop_w - crop_l;
                roiRect[1] = imageh - crop_h - crop_t;
                roiRect[2] = crop_w;
                roiRect[3] = crop_h;
            } else if (rotation == 270) {
                roiRect = new int[4];
                roiRect[0] = imageh - crop_h - crop_t;
                roiRect[1] = crop_l;
                roiRect[2] = crop_h;
                roiRect[3] = crop_w;
            } else {
                MLog.error(TAG, "handleYuvOcrEast is not supported.");
                return;
            }
            // roiRect, orientation and the upright crop size are passed exactly as for plain
            // recognition.
            OcrEastResult[] ocrEastResults = ocrWrapper.recognizeEast(yuvBuffer, width, height, roiRect, orientation, dstWidth, dstHeight, report);
            if (ocrEastResults == null) {
                MLog.debug(TAG, "handleYuvOcrEast.ocrRecognize return null..");
                return;
            }
            // A null or empty array ends the frame with no callback and no report update.
            if (ocrEastResults.length == 0) {
                MLog.debug(TAG, "handleYuvOcrEast.ocrRecognize result is empty");
                return;
            }
            if (!running) {
                MLog.debug(TAG, "handleYuvOcrEast not running, return.");
                return;
            }
            if (null != report) {
                long cost = System.currentTimeMillis() - beginTs;
                report.setTotalCost(cost);
                report.setResult(0);
                // EAST results have no single text, so the report stores an empty recognition
                // string.
                report.setRegResult("");
            }
            if (null != callback) {
                XMediaResponse response = new XMediaResponse();
                response.mErrInfo = new ErrorInfo(0, "no error");
                response.mMode = MODE_OCR_EAST;
                List<XMediaResult> xMediaResultList = new ArrayList<>(1);
                // Entries with empty text are skipped, so the list can be shorter than the array
                // or stay empty.
                for (int i = 0; i < ocrEastResults.length; i++) {
                    OcrEastResult oneResult = ocrEastResults[i];
                    if (TextUtils.isEmpty(oneResult.recognizeResult)) {
                        MLog.debug(TAG, "ocrEastResult.recognizeResult is empty");
                        continue;
                    }
                    XMediaOcrEastResult xMediaEastResult = new XMediaOcrEastResult();
                    xMediaEastResult.ocrConf = oneResult.recognizeConf;
                    xMediaEastResult.ocrResult = oneResult.recognizeResult;
                    xMediaEastResult.boxCoord = new float[8];
                    // The eight values are read as four x,y pairs: even indices are divided by
                    // dstWidth and odd ones by dstHeight, which expresses the box relative to the
                    // crop size.
                    for (int j = 0; j < xMediaEastResult.boxCoord.length; j++) {
                        if (j%2 == 0) {
                            xMediaEastResult.boxCoord[j] = oneResult.boxCoord[j] / dstWidth;
                        } else {
                            xMediaEastResult.boxCoord[j] = oneResult.boxCoord[j] / dstHeight;
                        }
                    }
                    MLog.debug(TAG, "xMediaEastResult" +xMediaEastResult.toString());
                    xMediaResultList.add(xMediaEastResult);
                    // mResult is assigned only after an entry with text has been added, and the
                    // null check below relies on this to decide whether to call back.
                    response.mResult = xMediaResultList;
                }


                //============转换图片================
                if (null != response.mResult) {
                    // The full upright frame is rebuilt from yuvBuffer, and the crop uses the same
                    // upright ROI that was sent to the wrapper.
                    Bitmap cardImage = ImageUtils.yuvToBitmap(yuvBuffer, width, height, rotation);
                    Bitmap labelImage = ImageUtils.cropBitmap(cardImage, crop_l, crop_t, crop_w, crop_h);
                    response.mExtraData = new HashMap<>();
                    response.mExtraData.put("cardImage", cardImage);
                    response.mExtraData.put("labelImage", labelImage);
                    callback.onResponse(response);
                }
            }

        } catch (Throwable throwable) {
            MLog.exception(TAG, "handleYuvOcrTag exp:", throwable);
        } finally {
            // As in handleYuvOcr, busy is cleared on every path, and frameIndex grows only when
            // the try block did not return early.
            busy = false;
        }
        frameIndex++;
        long endTs = System.currentTimeMillis();
        MLog.debug(TAG, "handleYuvOcrEast took " + (endTs - beginTs) + "ms, frame index:" + frameIndex);
    }

    /**
     * Releases the wrapper before the native instance it was built on, and resets busy so frames
     * are accepted after the next init.
     */
    private void handleUninit() {
        MLog.debug(TAG, "handleUninit, mNativeInstance:" + nativeInstance);
        long start = System.currentTimeMillis();
        if (null != ocrWrapper) {
            ocrWrapper.release();
            ocrWrapper = null;
        }
        if (0 != nativeInstance) {
            XNNJNI.release(nativeInstance);
            nativeInstance = 0L;
        }
        // Needed because stop can cancel a queued frame message whose handler would otherwise have
        // cleared the flag.
        busy = false;
        long end = System.currentTimeMillis();
        MLog.debug(TAG, "handleUninit took " + (end-start) + "ms");
    }

    /**
     * Sends the report and quits the looper; messages still queued behind MSG_QUIT are dropped by
     * the quit.
     */
    private void quitThread() {
        try {
            if (null != report) {
                report.report();
            }
            // getLooper is called on workThread, so this assumes the field still refers to the
            // thread running this message.
            workThread.getLooper().quit();
        } catch (Exception e) {
            MLog.exception(TAG, "quit exp:", e);
        } finally {
            MLog.debug(TAG, "thread quit");
            // The notify runs in finally, so stop is woken even if reporting or quitting throws.
            synchronized (lock) {
                lock.notifyAll();
                MLog.debug(TAG, "notifyAll");
            }
        }
    }

    /**
     * Does nothing when there is no live work thread, since there is then no queue to clear.
     */
    private void cancelMessages(int msgWhat) {
        if (null == workHandler || null == workThread || !workThread.isAlive()
                || null == workHandler.getLooper()) {
            return;
        }
        MLog.debug(TAG, "removeMessages what: " + msgWhat);
        workHandler.removeMessages(msgWhat);
    }
    
    /**
     * Returns the result of Handler.sendMessage, which is false when the looper has already quit.
     */
    private boolean postMessage(Message msg) {
        boolean acc = false;
        // When the thread is missing or dead a new one is created.
        if (null != workHandler && null != workThread && workThread.isAlive() && null != workHandler.getLooper()) {
            acc = workHandler.sendMessage(msg);
        } else {
            ensureWorkThread();
            acc = workHandler.sendMessage(msg);
        }
        return acc;
    }

    /**
     * Called from MSG_INIT, so the handler is installed on the work thread, and each init installs
     * a new one.
     */
    private void setUncaughtHandler() {
        // The whole stack trace is logged line by line before native resources are freed.
        Thread.currentThread().setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                MLog.error(TAG, "uncaughtException###, thread name:" + thread.getName()
                        + ", thread id:" + thread.getId() + ",ex:" + ex.getMessage());
                StackTraceElement[] stackTraceElements = ex.getStackTrace();
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < stackTraceElements.length; i++) {
                    sb.append(stackTraceElements[i].toString());
                    sb.append("\n");
                }
                MLog.error(TAG, "exception stack:\n"+sb.toString());
                // This handler releases native resources and clears the fields, so a later uninit
                // does not release the same instance again.
                if (0 != nativeInstance) {
                    XNNJNI.release(nativeInstance);
                    nativeInstance = 0L;
                }
                if (null != ocrWrapper) {
                    ocrWrapper.release();
                    ocrWrapper = null;
                }
            }
        });
    }

    /**
     * Synchronized so two callers cannot create two threads at once. HandlerThread.getLooper
     * blocks until the new thread has its looper ready, so the handler is never built on a null
     * looper.
     */
    private synchronized void ensureWorkThread() {
        if (null == workHandler || !workThread.isAlive()) {
            workThread = new HandlerThread("XMedia_OCRThread_" + System.currentTimeMillis());
            workThread.start();
            workHandler = new WorkHandler(this, workThread.getLooper());
            MLog.info(TAG, "ocr work thread prepared.");
        }
    }

    /**
     * Dispatches the posted messages on the work thread, in the order they were posted.
     */
    private final class WorkHandler extends Handler {
        private WeakReference<OcrAlgorithm> algorithmRef;

        public WorkHandler(OcrAlgorithm algorithm, Looper looper) {
            super(looper);
            algorithmRef = new WeakReference<>(algorithm);
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            // Messages are ignored once the weak reference has been cleared.
            OcrAlgorithm algorithm = algorithmRef.get();
            if (null == algorithm) {
                MLog.debug(TAG, "WorkHandler.handleMessage: render is null");
            } else {
                MLog.debug(TAG, "handleMessage handle msg:" + what);

                // Each case catches Exception and logs it, so one failing message does not stop
                // the looper from handling the next.
                switch (what) {
                    case MSG_INIT:
                        try {
                            // The uncaught handler is set before handleInit, so a crash during
                            // native init still releases what was created.
                            setUncaughtHandler();
                            handleInit();
                        } catch (Exception e) {
                            MLog.exception(TAG, "handleMessage error, msg mErrInfo:" + what, e);
                        }
                        break;
                    case MSG_YUVOCR:
                        try {
                            handleYuvOcr(msg.arg1, msg.arg2);
                        } catch (Exception e) {
                            MLog.exception(TAG, "handleMessage error, msg mErrInfo:" + what, e);
                        }
                        break;
                    case MSG_UNINIT:
                        try {
                            OcrAlgorithm.this.handleUninit();
                        } catch (Exception e) {
                            MLog.exception(TAG, "handleMessage error, msg mErrInfo:" + what, e);
                        }
                        break;
                    case MSG_QUIT:
                        try {
                            quitThread();
                        } catch (Exception e) {
                            MLog.exception(TAG, "handleMessage error, msg mErrInfo:" + what, e);
                        }
                        break;
                    case MSG_YUVOCR_EAST:
                        try {
                            handleYuvOcrEast(msg.arg1, msg.arg2);
                        } catch (Exception e) {
                            MLog.exception(TAG, "handleMessage error, msg mErrInfo:" + what, e);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
