/*
 * Uploads a log path through a pluggable FileUploader, then reports the returned URL to an app-log
 * endpoint, emitting true or false. A Builder checks the context, uploader and account and fills
 * in ZanLog.getLogs() for an empty path; the private constructor then copies its fields. upload()
 * chains the file upload into reportUrl() through flatMap, so the report is sent only after a
 * non-empty URL arrives.
 */
package com.youzan.mobile.zanlog.upload;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.youzan.mobile.zanlog.ZanLog;
import com.youzan.mobile.zanlog.upload.api.AppLogApi;
import com.youzan.mobile.zanlog.upload.api.ServiceFactory;
import com.youzan.mobile.zanlog.upload.transformer.ResponseTransformer;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.functions.Func1;

public class LogUploader {
    private Context context;
    private String account;
    private String logPath;
    private FileUploader uploader;

    private LogUploader(Builder builder) {
        context = builder.context;
        logPath = builder.logPath;
        uploader = builder.uploader;
        account = builder.account;
    }

    /**
     * Passes the application context, so the built uploader keeps no reference to an activity.
     */
    public static Builder builder(Context context) {
        return new Builder(context.getApplicationContext());
    }

    /**
     * The payload holds the account, the package name, the current epoch milliseconds, the
     * uploaded URL and the fixed platform Android. Gson serializes it, and it is sent as the json
     * query parameter of a GET.
     */
    private Observable<Boolean> reportUrl(String url) {
        Map<String, Object> param = new HashMap<>();

        param.put("phone", account);
        param.put("packageName", context.getPackageName());
        param.put("timestamp", System.currentTimeMillis());
        param.put("url", url);
        param.put("platform", "Android");

        Gson gson = new Gson();
        String json = gson.toJson(param);

        return ServiceFactory.createService(context, AppLogApi.class,
                "https://applog.example/gw/free/")
                .reportLog(json)
                .compose(new ResponseTransformer())
                .map(new Func1<Object, Boolean>() {
                    @Override
                    public Boolean call(Object obj) {
                        // Any value that passes ResponseTransformer becomes true; the response
                        // content itself is discarded.
                        return true;
                    }
                });
    }

    public Observable<Boolean> upload() {
        // A missing path emits false without any network call. An existing one is wrapped in a new
        // File and handed to the uploader.
        if (new File(logPath).exists()) {
            // Upload the file, then report the resulting URL
            return uploader.upload(new File(logPath))
                    .flatMap(new Func1<String, Observable<Boolean>>() {
                        @Override
                        public Observable<Boolean> call(String logUrl) {
                            // isEmpty also covers a null URL, such as when the upload response
                            // lacks the expected key.
                            if (TextUtils.isEmpty(logUrl)) {
                                return Observable.just(false);
                            } else {
                                return reportUrl(logUrl);
                            }
                        }
                    });
        } else {
            return Observable.just(false);
        }
    }

    public static class Builder {
        private Context context;
        private String account;
        private String logPath;
        private FileUploader uploader;

        /**
         * Unlike builder(), this constructor stores the context exactly as given.
         */
        public Builder(Context context) {
            this.context = context;
        }

        public Builder setLogPath(String logPath) {
            this.logPath = logPath;
            return this;
        }

        public Builder setUploader(FileUploader uploader) {
            this.uploader = uploader;
            return this;
        }

        public Builder setAccount(String account) {
            this.account = account;
            return this;
        }

        public LogUploader build() {
            // The checks run in this order, so a builder missing several values reports only the
            // first.
            if (context == null) {
                throw new RuntimeException("context is null");
            }

            if (TextUtils.isEmpty(logPath)) {
                logPath = ZanLog.getLogs();
            }

            if (uploader == null) {
                throw new RuntimeException("uploader is null");
            }

            if (TextUtils.isEmpty(account)) {
                throw new RuntimeException("yzAccount is null");
            }

            return new LogUploader(this);
        }
    }
}
