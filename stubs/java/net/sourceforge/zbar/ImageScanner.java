package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the ZBar Android SDK's scanner (its native library is not served by any registry):
 * it hands the decoding on to ZXing. Settings are kept but ZXing always reads the whole image.
 */
public class ImageScanner {
    private final Map<String, Integer> config = new HashMap<>();
    private final MultiFormatReader reader = new MultiFormatReader();
    private SymbolSet results = new SymbolSet(new ArrayList<Symbol>());

    public void setConfig(int symbology, int setting, int value) {
        config.put(symbology + ":" + setting, value);
    }

    /** Scans the image and returns how many symbols it found; getResults() lists them. */
    public int scanImage(Image image) {
        List<Symbol> found = new ArrayList<>();
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.getData(),
                    image.getWidth(), image.getHeight(), 0, 0, image.getWidth(), image.getHeight(), false);
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            found.add(new Symbol(result.getText()));
        } catch (NotFoundException e) {
            // nothing in this image
        } finally {
            reader.reset();
        }
        results = new SymbolSet(found);
        return found.size();
    }

    public SymbolSet getResults() {
        return results;
    }
}
