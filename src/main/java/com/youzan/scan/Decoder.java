/*
 * Single decoder contract: text from a frame buffer of the given size, or null when DecoderChain
 * should try the next decoder.
 */
package com.youzan.scan;

import android.graphics.Point;

public interface Decoder {

  String decode(byte[] data, Point previewSize);
}
