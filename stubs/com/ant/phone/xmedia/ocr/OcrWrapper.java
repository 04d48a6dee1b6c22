/*
 * Stand-in for the xNN OCR wrapper (outside code that can't be had, native): text recognition is
 * not rebuilt. The stand-in reads the printed code (QR or bar code) inside the region of interest
 * with zxing and gives its text as the recognised text, with a thumbnail of the frame and the
 * region's pixels (grey, in the frame's orientation). The models are not read.
 */
package com.ant.phone.xmedia.ocr;

import com.ant.phone.xmedia.uclog.OCRReport;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class OcrWrapper {
    private static final int RET_NOTHING_FOUND = 1;

    public OcrWrapper(long nativeInstance, String recModel, String lstmModel, String lexicon) {
    }

    public OcrResult recognize(byte[] yuv, int width, int height, int[] roiRect, int orientation,
                               int dstWidth, int dstHeight, OCRReport report) {
        PlanarYUVLuminanceSource frame = new PlanarYUVLuminanceSource(yuv, width, height, 0, 0, width, height, false);
        PlanarYUVLuminanceSource roi = region(yuv, width, height, roiRect);
        OcrResult result = new OcrResult();
        result.argb = frame.renderThumbnail();
        result.thumbnailWidth = frame.getThumbnailWidth();
        result.thumbnailHeight = frame.getThumbnailHeight();
        byte[] grey = roi.getMatrix();
        result.roiargb = new int[grey.length];
        for (int i = 0; i < grey.length; i++) {
            result.roiargb[i] = 0xff000000 | (grey[i] & 0xff) * 0x010101;
        }
        result.roiWidth = roi.getWidth();
        result.roiHeight = roi.getHeight();
        try {
            result.recognizeResult = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(roi))).getText();
        } catch (NotFoundException e) {
            result.retCode = RET_NOTHING_FOUND;
        }
        return result;
    }

    /** One result per code found; its box is four corners (x, y) in the region's pixels. */
    public OcrEastResult[] recognizeEast(byte[] yuv, int width, int height, int[] roiRect, int orientation,
                                         int dstWidth, int dstHeight, OCRReport report) {
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(region(yuv, width, height, roiRect)));
        // QR codes side by side need their own reader; the generic one reads bar codes, looking at
        // every row so that a bar code off the middle is found too. A code both read is given once.
        Map<String, Result> found = new LinkedHashMap<>();
        try {
            for (Result code : new QRCodeMultiReader().decodeMultiple(bitmap)) {
                found.putIfAbsent(code.getText(), code);
            }
        } catch (NotFoundException e) {
            // no QR code; bar codes may still be there
        }
        try {
            for (Result code : new GenericMultipleBarcodeReader(new MultiFormatReader()).decodeMultiple(bitmap,
                    Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE))) {
                found.putIfAbsent(code.getText(), code);
            }
        } catch (NotFoundException e) {
            // no bar code
        }
        Result[] codes = found.values().toArray(new Result[0]);
        OcrEastResult[] results = new OcrEastResult[codes.length];
        for (int i = 0; i < codes.length; i++) {
            float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = 0, maxY = 0;
            for (ResultPoint point : codes[i].getResultPoints()) {
                minX = Math.min(minX, point.getX());
                minY = Math.min(minY, point.getY());
                maxX = Math.max(maxX, point.getX());
                maxY = Math.max(maxY, point.getY());
            }
            results[i] = new OcrEastResult();
            results[i].recognizeResult = codes[i].getText();
            results[i].recognizeConf = 1f;
            results[i].boxCoord = new float[] {minX, minY, maxX, minY, maxX, maxY, minX, maxY};
        }
        return results;
    }

    public void release() {
    }

    private static PlanarYUVLuminanceSource region(byte[] yuv, int width, int height, int[] roiRect) {
        return new PlanarYUVLuminanceSource(yuv, width, height, roiRect[0], roiRect[1], roiRect[2], roiRect[3], false);
    }
}
