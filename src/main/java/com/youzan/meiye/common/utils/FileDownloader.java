/*
 * Fetches a URL with an HTTP GET on the shared OkHttp client and saves the body to a path,
 * reporting the outcome through a two-method callback. The request is enqueued, so the callback
 * runs on an OkHttp background thread and not on the caller's thread.
 */
package com.youzan.meiye.common.utils;

import com.youzan.meiye.base.utils.FileUtil;
import com.youzan.meiye.common.http.cookie.OkHttpManager;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class FileDownloader {
    public interface DownloadCallback {

        void onSuccess(File file);

        void onFailure();
    }

    public static void download(String url, final String path, final DownloadCallback callback) {
        Request request = new Request.Builder().url(url).get().build();
        OkHttpManager.getInstance().getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onFailure();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A null file from saveResponseToFile and any exception while saving both lead to
                // onFailure. A null callback silently drops the result.
                try {
                    File file = FileUtil.saveResponseToFile(response, path);
                    if (callback != null) {
                        if (file != null) {
                            callback.onSuccess(file);
                        } else {
                            callback.onFailure();
                        }
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            }
        });
    }
}
