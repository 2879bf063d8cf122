/*
 * Contract for sending one file and emitting the URL it gets.
 */
package com.youzan.mobile.zanlog.upload;

import java.io.File;

import rx.Observable;

public interface FileUploader {
    Observable<String> upload(File file);
}
