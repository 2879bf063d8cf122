/*
 * Decodes a barcode from a grayscale frame with ZXing, retrying on rotated copies until one
 * attempt yields text. decode drives up to four passes, and decodeOnce runs the shared
 * MultiFormatReader over the whole frame.
 */
package com.youzan.scan;

import android.graphics.Point;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;

class ZxingScanner implements Decoder {
	private final MultiFormatReader reader=new MultiFormatReader();

	private String decodeOnce(byte[] data, Point resolution) {
		String result=null;

        try {
            com.google.zxing.common.HybridBinarizer binarizer=new com.google.zxing.common.HybridBinarizer(new PlanarYUVLuminanceSource(data, resolution.x, resolution.y, 0, 0, resolution.x, resolution.y, false));
            BinaryBitmap bitmap=new BinaryBitmap(binarizer);
            Result zxResult=reader.decode(bitmap);

            if (zxResult!=null) {
				result=zxResult.getText();
			}
        } catch (Exception e) {
		}

		return result;
	}

	@Override public String decode(byte[] data, Point resolution) {
		int currentOrientation=0;
		String result=null;

		// Try the frame as is, then rotated up to three more times
		for (int i=0;i<4 && result==null;i++) {
			if (currentOrientation!=0) {
				data=ImageUtils.rotate(data, resolution);
				resolution=new Point(resolution.y, resolution.x);
			}

			// Only the first pass skips rotation; after it the counter is non-zero, so each later
			// pass rotates the previous frame and swaps width and height.
			currentOrientation=(currentOrientation+1)%360;
			result=decodeOnce(data, resolution);
		}

		return result;
	}
}
