/*
 * Uploads the app's logs when a push message asks for it, and skips the request while an earlier
 * one is still marked in flight. uploadLogs fetches a token from UploadTokenRepository, then
 * flatMaps into the logging library's LogUploader, built with a QiniuUploader for that token and
 * the current account name. The uploading flag lives on the one shared instance. It is raised
 * before the chain is subscribed and lowered when the chain terminates, and results and errors go
 * to a SilentSubscriber.
 */
package com.youzan.meiye.main.receiver;

import android.content.Context;

import com.youzan.meiye.accountapi.AccountApi;
import com.youzan.meiye.base.AppHolder;
import com.youzan.meiye.common.model.push.PushEntity;
import com.youzan.meiye.common.model.qiniu.UploadToken;
import com.youzan.meiye.main.api.UploadTokenRepository;
import com.youzan.mobile.zanlog.upload.QiniuUploader;
import com.youzan.mobile.zannet.f.SilentSubscriber;

import rx.Observable;

public class LogUploader {
    /**
     * Created eagerly; with the private constructor, every caller of getInstance shares this
     * object and its flag.
     */
    private static LogUploader instance = new LogUploader();
    private boolean uploading = false;

    private LogUploader() {

    }

    public static LogUploader getInstance() {
        return instance;
    }

    /**
     * While an earlier upload is in flight, this call returns at once. The flag is set before the
     * chain is subscribed and cleared only in the callback below, even when the chain ends at once.
     */
    public void uploadLogs(PushEntity entity) {
        // 避免重复上传
        if (uploading) {
            return;
        }
        final Context context = AppHolder.getInstance().getContext();
        uploading = true;
        UploadTokenRepository.getUploadToken()
                .flatMap(new rx.functions.Func1<UploadToken, Observable<?>>() {
                    @Override
                    public Observable<?> call(UploadToken uploadToken) {
                        // A null token becomes an error, so the chain still terminates and the
                        // flag is cleared.
                        if (uploadToken == null) {
                            return Observable.error(new Exception(" uploadToken is null"));
                        }

                        final String accountName = AccountApi.getInstance().getStore().getUserAccount();
                        return com.youzan.mobile.zanlog.upload.LogUploader.builder(context).setUploader(new QiniuUploader(context, uploadToken.uploadToken))
                                .setAccount(accountName)
                                .build()
                                .upload();
                    }
                })
                .doOnTerminate(new rx.functions.Action0() {
                    @Override
                    public void call() {
                        uploading = false;
                    }
                })
                .subscribe(new SilentSubscriber<Object>() {
                });
    }
}
