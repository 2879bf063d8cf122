/*
 * Decodes a barcode from a grayscale camera frame with the native ZBar scanner. create() returns
 * null instead of throwing when the native libraries cannot be loaded, and decode returns the text
 * of the first symbol found.
 */
package com.youzan.scan;

import android.graphics.Point;
import android.util.Log;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

class ZbarScanner implements Decoder {
	private ImageScanner scanner;
	
	/**
	 * A missing native library surfaces as UnsatisfiedLinkError, so callers must handle a null
	 * scanner.
	 */
	public static final ZbarScanner create() {
		ZbarScanner zbarScanner=null;

		try {
			zbarScanner=new ZbarScanner();
		} catch (UnsatisfiedLinkError e) {
			Log.d("zbar", "failed to load zbar", e);
		}

		return zbarScanner;
	}

	private ZbarScanner() {
		System.loadLibrary("iconv");

		scanner=new ImageScanner();

        // Config symbol 0 applies these densities to every symbology.
        scanner.setConfig(0, Config.X_DENSITY, 3);
        scanner.setConfig(0, Config.Y_DENSITY, 3);
	}

	@Override public String decode(byte[] data, Point resolution) {
		// "Y800" is 8-bit grayscale, so data must hold width × height luminance bytes.
		Image barcode=new Image(resolution.x, resolution.y, "Y800");
		barcode.setData(data);

        if (scanner.scanImage(barcode)!=0) {
            SymbolSet syms=scanner.getResults();

            if (!syms.isEmpty()) {
				Symbol first=syms.iterator().next();

				return first.getData();
            }
        }

		return null;
	}
}
