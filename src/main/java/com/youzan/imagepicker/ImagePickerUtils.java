package com.youzan.imagepicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Files and URLs of the picker: where photos go, and how a picked path is loaded.
 */
public class ImagePickerUtils {

    private static final String TAG = "ImagePickerUtils";

    /** The picker's own picture folder, ending with "/". */
    public static String getImageDir(Context context) {
        File dir = context.getExternalFilesDir("Pictures");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "Pictures");
        }
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }

    /** A new file path for a camera shot. */
    public static String createPhotoPath(Context context) {
        return getImageDir(context) + "IMG_" + System.currentTimeMillis() + ".jpg";
    }

    /** Writes the drawable as a JPEG to path and returns path, or null if it cannot be written. */
    public static String copyDrawableToFile(Context context, String path, int drawableRes) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Log.e(TAG, "cannot write " + path, e);
            new File(path).delete();
            return null;
        }
        return path;
    }

    /** A picked path or URI as YzImgView loads it: plain paths become file:// URLs. */
    public static String toImageUrl(String path) {
        if (path == null || path.contains("://")) {
            return path;
        }
        return "file://" + path;
    }
}
