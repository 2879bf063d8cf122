/*
 * Produces bitmaps: it decodes a base64 PNG string, and it renders text as a QR code with ZXing.
 * createQrCode encodes the text into a bit matrix, fills an ARGB pixel array from it and copies
 * that array into a new bitmap. marginUnset and colorUnset are sentinel values meaning that no
 * margin hint or background colour was given.
 */
package com.youzan.meiye.base.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Hashtable;

/*************************************************
 * <p/>
 *     二维码工具类
 * <p/>
 *************************************************/
public class QrCodeUtil {

    public static int marginUnset = -999;
    public static int colorUnset = -999;

    public static Bitmap decodeBase64Image(String imageString) {
        Bitmap bmp = null;
        if (!TextUtils.isEmpty(imageString)) {
            // A PNG data-URL prefix, if present, is removed so that only the base64 payload is
            // decoded.
            String newImageString = imageString.replace("data:image/png;base64,","");
            try {
                byte[] bitmapArray;
                bitmapArray = Base64
                        .decode(newImageString, Base64.DEFAULT);
                bmp = BitmapFactory.decodeByteArray(bitmapArray, 0,
                        bitmapArray.length);
            } catch (Exception e) {
                // Decoding errors are printed and leave the result null. Empty input, or bytes
                // that BitmapFactory cannot read as an image, also give null.
                e.printStackTrace();
            }
        }
        return bmp;
    }

    public static Bitmap createQrCode(String uri, int size, int margin,
                                      int color) throws WriterException {
        Bitmap bitmap = null;
        // Blank text returns null without encoding.
        if (!StringUtil.isBlank(uri)) {
            Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            if (margin != marginUnset) {
                // Without this hint, ZXing uses its default quiet-zone margin.
                hints.put(EncodeHintType.MARGIN, margin);
            }

            BitMatrix result;
            result = new MultiFormatWriter().encode(uri, BarcodeFormat.QR_CODE, size,
                    size, hints);
            int w = result.getWidth();
            int h = result.getHeight();
            // The array is row-major, so the pixel at (x, y) sits at index y * w + x. For example,
            // (2, 1) in a 10-wide matrix is index 12.
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // With no colour given, background pixels stay 0, which is fully transparent
                    // in ARGB.
                    if (color != colorUnset) {
                        pixels[y * w + x] = color;
                    }
                    // x，y位置有码点时填黑色
                    if (result.get(x, y)) {
                        pixels[y * w + x] = 0xff000000;
                    }
                }
            }

            // Bitmap size comes from the matrix, which can differ from the requested size.
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        }

        return bitmap;
    }


}
