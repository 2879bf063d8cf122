package com.youzan.mobile.zanlog.upload;

import java.io.File;

import rx.c_2;

/**
 * Uploads one file and yields its URL. LogUploader treats a null or empty result as failure.
 */
public interface FileUploader {
    c_2<String> upload(File file);
}
