/*
 * Stand-in for the xNN OCR wrapper's EAST result (outside code that can't be had).
 */
package com.ant.phone.xmedia.ocr;

public class OcrEastResult {
    public String recognizeResult;
    public float recognizeConf;
    public float[] boxCoord;
}
