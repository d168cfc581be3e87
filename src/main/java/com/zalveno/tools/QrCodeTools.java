/*
 * Renders text as a QR code bitmap with the ZXing writer, copying each cell of its bit matrix to
 * one ARGB pixel.
 */
package com.zalveno.tools;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

public class QrCodeTools {

    /**
     * Only static helpers are offered, so no instances are made.
     */
    private QrCodeTools() {
    }

    /**
     * The QR code of the text as a black-on-white bitmap of width x height, or null when the text
     * can't be encoded.
     */
    public static Bitmap createQrBitmap(String text, int width, int height) {
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        // UTF-8 lets non-Latin text be encoded. A margin of 1 keeps a single module of quiet zone
        // instead of ZXing's wider default.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            // The writer scales the code to fill width x height, so the matrix has those
            // dimensions and the loops below can read every cell.
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Pixels are row-major: in a bitmap 100 wide, point (2, 1) lands at index 1 *
                    // 100 + 2 = 102.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }
}
