/*
 * Stand-in for the xNN OCR wrapper's result (outside code that can't be had).
 */
package com.ant.phone.xmedia.ocr;

public class OcrResult {
    public int retCode;
    public String recognizeResult;
    public int thumbnailWidth;
    public int thumbnailHeight;
    public int roiWidth;
    public int roiHeight;
    public int cropRoiWidth;
    public int cropRoiHeight;
    public int[] argb;
    public int[] roiargb;
    public int[] cropRoiArgb;
}
