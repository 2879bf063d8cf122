package com.youzan.yzimg;

/**
 * Told on the main thread whether YzImgView could show its image.
 */
public interface ImageLoadCallback {
    void onLoaded();

    void onFailed(Throwable e);
}
