/*
 * Builds the standard pipeline for a single response: it sets the threads, turns error codes into
 * exceptions and emits only the data payload.
 */
package com.youzan.meiye.base.network.mapper;

import android.os.AsyncTask;

import com.youzan.meiye.base.AppHolder;
import com.youzan.meiye.base.network.response.BaseResponse;
import com.youzan.mobile.zannet.transformer.SchedulerTransformer;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 从{@link BaseResponse}返回中，检查错误码后读出data.<br/>
 */
public class ResponseTransformer<R> implements Observable.Transformer<BaseResponse<R>, R> {
    @Override
    public Observable<R> call(Observable<BaseResponse<R>> source) {
        // After the app holder is initialised, upstream work subscribes on AsyncTask's serial
        // executor, so these requests run one at a time, and results are observed on the Android
        // main thread. Before initialisation, thread choice is left to the library's
        // SchedulerTransformer.
        if (AppHolder.isInitialized()) {
            return source
                    .subscribeOn(Schedulers.from(AsyncTask.SERIAL_EXECUTOR))
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(new ErrorCheckTransformer<BaseResponse<R>>())
                    .compose(new ExtractDataTransformer<BaseResponse<R>, R>());
        } else {
            return source
                    .compose(new SchedulerTransformer())
                    .compose(new ErrorCheckTransformer<BaseResponse<R>>())
                    .compose(new ExtractDataTransformer<BaseResponse<R>, R>());
        }
    }
}
