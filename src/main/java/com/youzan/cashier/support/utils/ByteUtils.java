/*
 * Byte helpers for building printer jobs. They join two arrays, flatten a list of command arrays
 * in list order, and convert a bitmap into ESC/POS raster data.
 */
package com.youzan.cashier.support.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class ByteUtils {

    public static byte[] concat(byte[] a, byte[] b) {
        // Neither array may be null; the result is a new array holding a followed by b.
        byte[] result = new byte[a.length + b.length];
        System.arraycopy(a, 0, result, 0, a.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }

    public static byte[] merge(List<byte[]> parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    /**
     * The bitmap as an ESC/POS raster image: xL xH (bytes per row), yL yH (rows), then the rows,
     * one bit a pixel, set where the pixel is dark.
     */
    public static byte[] bitmapToBytes(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int rowBytes = (width + 7) / 8;
        byte[] data = new byte[4 + rowBytes * height];
        data[0] = (byte) rowBytes;
        data[1] = (byte) (rowBytes >> 8);
        data[2] = (byte) height;
        data[3] = (byte) (height >> 8);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = bitmap.getPixel(x, y);
                // Weighted luminance from 0 to 255 with weights 30, 59 and 11; pure red gives
                // 255*30/100 = 76, below 128, so it prints as dark.
                int luminance = (Color.red(pixel) * 30 + Color.green(pixel) * 59 + Color.blue(pixel) * 11) / 100;
                if (Color.alpha(pixel) > 127 && luminance < 128) {
                    // Bits run most significant first: pixel x=9 sets 0x40 in the row's second
                    // byte, and a 100-pixel row takes 13 bytes.
                    data[4 + y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return data;
    }
}
