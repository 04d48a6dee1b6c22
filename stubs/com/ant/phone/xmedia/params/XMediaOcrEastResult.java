/*
 * Stand-in for the xmedia EAST OCR result (outside code that can't be had).
 */
package com.ant.phone.xmedia.params;

public class XMediaOcrEastResult extends XMediaResult {
    public float ocrConf;
    public String ocrResult;
    public float[] boxCoord;
}
