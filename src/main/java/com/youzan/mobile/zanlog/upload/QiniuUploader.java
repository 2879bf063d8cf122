/*
 * Zips a log path and posts the archive, with an upload token, as a multipart request; it emits
 * the attachment URL read from the response map. upload() builds the zip, createService() picks a
 * progress-reporting client when a listener was given, and the two part builders assemble the
 * body.
 */
package com.youzan.mobile.zanlog.upload;

import android.content.Context;
import android.support.annotation.NonNull;

import com.youzan.mobile.zanlog.util.ZipUtils;
import com.youzan.mobile.zanlog.upload.api.QiniuApi;
import com.youzan.mobile.zanlog.upload.api.ServiceFactory;
import com.youzan.mobile.zanlog.upload.transformer.ResponseTransformer;

import java.io.File;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Observable;
import rx.functions.Func1;

public class QiniuUploader implements FileUploader {

    private final Context context;
    private String uploadToken;
    private UploadProgressListener listener;

    public QiniuUploader(@NonNull Context context, @NonNull String uploadToken) {
        this.context = context.getApplicationContext();
        this.uploadToken = uploadToken;
    }

    public QiniuUploader(@NonNull Context context, @NonNull String uploadToken,
                         UploadProgressListener listener) {
        this.context = context.getApplicationContext();
        this.uploadToken = uploadToken;
        this.listener = listener;
    }

    /**
     * The two-argument constructor leaves listener null, which selects the plain client.
     */
    private QiniuApi createService() {
        if (listener != null) {
            return ServiceFactory.createServiceWithProgress(context, QiniuApi.class,
                    "https://up.qiniu.com", listener);
        } else {
            return ServiceFactory.createService(context, QiniuApi.class,
                    "https://up.qiniu.com");
        }
    }

    private MultipartBody.Part createFilePart(String key, File logFile) {
        MultipartBody.Part body;
        // If the zip was not produced, the part is still sent under the same key, with an empty
        // value instead of file content.
        if (logFile.exists()) {
            RequestBody requestFile = RequestBody.create(MediaType.parse("application/zip"), logFile);
            body = MultipartBody.Part.createFormData(key, logFile.getName(), requestFile);
        } else {
            body = MultipartBody.Part.createFormData(key, "");
        }

        return body;
    }

    private RequestBody createTextPart(String text) {
        // QiniuApi sends the token as a text part named token.
        return RequestBody.create(MediaType.parse("multipart/form-data"), text);
    }

    @Override
    public Observable<String> upload(File logFile) {
        // Zip the logs next to the source as "<package>_log.zip" before uploading
        String zipFilePath = logFile.getParentFile().getAbsolutePath() + File.separator +
                context.getPackageName() + "_log.zip";

        // Example: for /sdcard/logs/app and package com.example.app, the archive path is
        // /sdcard/logs/com.example.app_log.zip, in the source's parent directory.
        ZipUtils.zip(logFile.getAbsolutePath(), zipFilePath);

        logFile = new File(zipFilePath);

        return createService()
                .upload(
                        createTextPart(uploadToken),
                        createFilePart("file", logFile)
                )
                .compose(new ResponseTransformer<Map<String, String>>())
                .map(new Func1<Map<String, String>, String>() {

                    @Override
                    public String call(Map<String, String> result) {
                        // A missing key yields null, which LogUploader treats as a failed upload
                        // and reports as false.
                        return result.get("attachment_full_url");
                    }
                });
    }
}
