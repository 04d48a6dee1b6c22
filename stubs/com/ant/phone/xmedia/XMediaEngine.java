/*
 * Stand-in for the xmedia engine (outside code that can't be had): the host of the OCR algorithm.
 * It starts the algorithm on the camera's frames and stops it, and hands results back through
 * XMediaCallback.
 */
package com.ant.phone.xmedia;

import com.ant.phone.xmedia.algorithm.OcrAlgorithm;
import com.ant.phone.xmedia.params.XMediaResponse;

public class XMediaEngine {

    public interface XMediaCallback {
        void onResponse(XMediaResponse response);
    }

    private OcrAlgorithm ocrAlgorithm;

    public void startOcr(String bizId, int mode, String modelId, String modelPath, int modelType,
                         String[] extraModels, int[] extraModelTypes, float[] roi, XMediaCallback callback) {
        if (ocrAlgorithm == null) {
            ocrAlgorithm = new OcrAlgorithm();
        }
        ocrAlgorithm.init(bizId, mode, modelId, modelPath, modelType, extraModels, extraModelTypes, roi, callback);
        ocrAlgorithm.start();
    }

    public void stopOcr() {
        if (ocrAlgorithm != null) {
            ocrAlgorithm.stop();
        }
    }
}
