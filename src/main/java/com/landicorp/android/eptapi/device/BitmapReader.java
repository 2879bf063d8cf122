/*
 * Decodes an uncompressed 1-bit BMP into bytes that each hold eight vertically stacked pixels.
 * open buffers the stream and parses it at once. parseHeader checks the headers, copies rows
 * top-down into a buffer rounded up to multiples of eight, evens out polarity with invert, and
 * then calls rearrange. A rejected or unreadable image leaves pixels null.
 */
package com.landicorp.android.eptapi.device;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

class BitmapReader
{
  private InputStream stream;
  private int width;
  private int height;
  private int bitCount;
  private byte[] pixels;

  private BitmapReader(InputStream stream)
  {
    this.stream = stream;
  }

  // Little-endian, as stored in BMP headers
  private int readInt32(byte[] bytes, int offset)
  {
    return (bytes[(offset + 3)] & 0xFF) << 24 | (bytes[(offset + 2)] & 0xFF) << 16 | (bytes[(offset + 1)] & 0xFF) << 8 | bytes[offset] & 0xFF;
  }

  public static BitmapReader open(InputStream stream) {
    if (!(stream instanceof BufferedInputStream)) {
      stream = new BufferedInputStream(stream);
    }
    BitmapReader reader = new BitmapReader(stream);
    reader.parseHeader();
    return reader;
  }

  private void invert(byte[] bytes) {
    for (int i = 0; i < bytes.length; i++)
      bytes[i] = ((byte)(bytes[i] ^ 0xFFFFFFFF));
  }

  // Converts row-ordered 1-bit pixels into column bytes of 8 vertical pixels
  private byte[] rearrange(byte[] bytes, int columns, int rows)
  {
    // Both sizes must be multiples of eight; each band of eight rows yields one output byte per
    // column.
    byte[] result = new byte[columns / 8 * rows];

    for (int i = 0; i < columns; i++) {
      int j = i / 8;

      for (int k = 0; k < rows; k++) {
        int l = k / 8 * columns + i;
        int current = result[l];
        // Source bit 7 is the leftmost pixel, and output bit 0 is the top row of the band. Example
        // with 16 columns: row 3, column 10 reads byte 3*2+1=7 with mask 0x20 and sets bit 3 of
        // result[10].
        result[l] = ((byte)(current | ((bytes[(k * (columns / 8) + j)] & 128 >>> (i & 0x7)) != 0 ? 1 << (k & 0x7) : 0)));
      }
    }

    return result;
  }

  private int readInt16(byte[] bytes, int offset)
  {
    return bytes[offset] & 0xFF | (bytes[(offset + 1)] & 0xFF) << 8;
  }

  private void parseHeader()
  {
    if (this.stream == null) {
      return;
    }
    try
    {
      byte[] fileHeader = new byte[14];
      this.stream.read(fileHeader, 0, fileHeader.length);

      if (!new String(fileHeader, 0, 2, "GBK").equals("BM")) {
        return;
      }
      byte[] infoHeader = new byte[40];
      this.stream.read(infoHeader, 0, infoHeader.length);
      this.width = readInt32(infoHeader, 4);
      this.height = readInt32(infoHeader, 8);
      if ((this.width <= 0) || (this.height <= 0)) {
        return;
      }
      // Rounds up to a multiple of eight, so 13 becomes 16. The long arithmetic stops large header
      // values from wrapping before the size check below.
      long paddedWidthLong = ((long)this.width + 7) / 8 * 8;
      long paddedHeightLong = ((long)this.height + 7) / 8 * 8;
      if (paddedWidthLong / 8 * paddedHeightLong > Integer.MAX_VALUE) {
        return;
      }
      int paddedWidth = (int)paddedWidthLong;
      int paddedHeight = (int)paddedHeightLong;

      int compression = readInt32(infoHeader, 16);

      if (compression != 0) {
        return;
      }
      this.bitCount = readInt16(infoHeader, 14);

      if (this.bitCount != 1) {
        return;
      }
      // Stored rows are padded to four bytes. Width 13 gives (13+31)/32*4 = 4 bytes, of which only
      // lineBytes = 2 are copied.
      int rowSize = (int)(((long)getWidth() * this.bitCount + 31) / 32 * 4);

      int lineBytes = paddedWidth / 8;
      int imageSize = getHeight() * lineBytes;
      byte[] image = new byte[lineBytes * paddedHeight];
      // Reads the two-entry colour palette
      this.stream.read(image, 0, 8);

      boolean inverted = image[0] != -1;

      // Fills the padding with the complement of palette byte 0, so that after the optional
      // inversion the padding is 0. A byte of 0xFF gives fill 0 with no inversion; 0x00 gives fill
      // 0xFF, which inversion turns to 0.
      Arrays.fill(image, (byte)~image[0]);
      byte[] row = new byte[rowSize];

      // BMP rows are stored bottom-up
      for (int y = 0; y < getHeight(); y++) {
        this.stream.read(row, 0, row.length);
        // Row y = 0, the bottom one, lands in the last of the first height lines. Lines beyond
        // height keep the fill value.
        System.arraycopy(row, 0, image, imageSize - (y + 1) * lineBytes, lineBytes);
      }

      if (inverted) {
        invert(image);
      }

      this.width = paddedWidth;
      this.height = paddedHeight;
      this.pixels = rearrange(image, paddedWidth, paddedHeight);
    }
    catch (FileNotFoundException e)
    {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      try {
        this.stream.close();
      } catch (IOException closeException) {
        closeException.printStackTrace();
      }
    }
  }

  public byte[] getPixels() {
    return this.pixels;
  }

  public int getHeight() {
    return this.height;
  }

  public int getWidth() {
    return this.width;
  }
}
