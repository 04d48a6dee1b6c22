/*
 * Stand-in for the xmedia OCR result (outside code that can't be had).
 */
package com.ant.phone.xmedia.params;

public class XMediaOcrResult extends XMediaResult {
    public String ocrResult;
    public int thumbnailWidth;
    public int thumbnailHeight;
    public int roiWidth;
    public int roiHeight;
    public int cropRoiWidth;
    public int cropRoiHeight;
    public int[] argb;
    public int[] roiArgb;
    public int[] cropRoiArgb;
}
