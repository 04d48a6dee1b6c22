/*
 * Draws a QR code into a bitmap, optionally overlays a logo, and returns the image as PNG bytes.
 */
package com.app.nanjing.metro.launcher.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 生成二维码图片。
 */
public class EncodingUtil {

    /**
     * 把内容编码为 width x height 的二维码,返回 PNG 字节;logo 不为空时画在中间。
     */
    public static byte[] createQrCode(String content, int width, int height, Bitmap logo) throws WriterException {
        // UTF-8 lets non-ASCII content encode correctly; MARGIN 1 keeps a quiet border of one
        // module.
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
        // Row-major pixel buffer: with width 300, point x=5, y=2 lands at 2*300+5 = 605.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        if (logo != null) {
            // A bitmap built from a pixel array is immutable, so a mutable copy is needed before a
            // canvas can draw on it.
            Bitmap withLogo = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            new android.graphics.Canvas(withLogo).drawBitmap(logo,
                    (width - logo.getWidth()) / 2f, (height - logo.getHeight()) / 2f, null);
            bitmap = withLogo;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
