/*
 * Receives bytes read so far, total length, and a finished flag.
 */
package com.youzan.mobile.zanlog.upload;

public interface UploadProgressListener {

    void onProgress(long bytesRead, long contentLength, boolean done);
}
