package com.youzan.yzimg;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows the image at a URL or path, loaded by ImageLoader. A view reused for
 * another URL before the first arrives shows only the last one asked for.
 */
public class YzImgView extends ImageView {

    private int targetWidth;
    private int targetHeight;
    private String url;

    public YzImgView(Context context) {
        super(context);
    }

    public YzImgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YzImgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Decodes later loads no larger than needed for width x height pixels. */
    public YzImgView resize(int width, int height) {
        targetWidth = width;
        targetHeight = height;
        return this;
    }

    public void loadUrl(String url) {
        loadUrlWithListener(url, null);
    }

    public void loadUrlWithListener(String url, ImageLoadCallback callback) {
        this.url = url;
        setImageDrawable(null);
        if (TextUtils.isEmpty(url)) {
            if (callback != null) {
                callback.onFailed(new IllegalArgumentException("no image url"));
            }
            return;
        }
        ImageLoader.getInstance().load(this, url, targetWidth, targetHeight, callback);
    }

    void onImageLoaded(String url, Bitmap bitmap, Throwable error, ImageLoadCallback callback) {
        if (!url.equals(this.url)) {
            return;
        }
        if (bitmap != null) {
            setImageBitmap(bitmap);
            if (callback != null) {
                callback.onLoaded();
            }
        } else if (callback != null) {
            callback.onFailed(error);
        }
    }
}
