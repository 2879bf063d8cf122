package net.sourceforge.zbar;

/**
 * Stand-in for the ZBar Android SDK's image: a grey frame, one luminance byte per pixel ("Y800"),
 * row by row. Extra bytes after width x height (e.g. the chroma of an NV21 frame) are ignored.
 */
public class Image {
    private final int width;
    private final int height;
    private byte[] data;

    public Image(int width, int height, String format) {
        if (!"Y800".equals(format) && !"GREY".equals(format)) {
            throw new UnsupportedOperationException("only grey images are supported: " + format);
        }
        this.width = width;
        this.height = height;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }

    byte[] getData() {
        return data;
    }
}
