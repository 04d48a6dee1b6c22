/*
 * Renders text as a black-on-white QR code bitmap of the requested size, optionally stamps a logo
 * in its centre, and returns the PNG bytes; bad input and encoding or compression failures give
 * null.
 */
package com.zenvono.library.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * Description：生成二维码PNG图片
 */
public class QrCodeUtil {

    /**
     * @param content 二维码内容
     * @param logo    居中的图标，可为null
     * @return PNG字节，失败返回null
     */
    public static byte[] createQrCode(String content, int width, int height, Bitmap logo) {
        if (content == null || content.isEmpty() || width <= 0 || height <= 0) {
            return null;
        }
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            // A one-module quiet zone around the code.
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Row-major layout: pixel (x, y) sits at y * width + x, matching the stride of
                    // width passed to setPixels.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            if (logo != null) {
                // The logo fills the middle fifth in each direction: for a 300 by 300 code the
                // rect spans 120 to 180, and the logo is scaled to fit it.
                int left = width * 2 / 5;
                int top = height * 2 / 5;
                new Canvas(bitmap).drawBitmap(logo, null, new Rect(left, top, width - left, height - top), null);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                return null;
            }
            return out.toByteArray();
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
    }
}
