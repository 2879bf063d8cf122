package com.youzan.mobile.zanlog.upload.transformer;

import com.youzan.mobile.zanlog.upload.response.NetResponse;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Runs the call on the io scheduler, delivers on the main thread, and unwraps the envelope: data
 * on code 0, an error carrying msg otherwise.
 */
public class ResponseTransformer<T> implements Observable.Transformer<NetResponse<T>, T> {

    @Override
    public Observable<T> call(Observable<NetResponse<T>> source) {
        return source.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<NetResponse<T>, T>() {
                    @Override
                    public T call(NetResponse<T> response) {
                        if (response == null || response.code != 0) {
                            throw new IllegalStateException(response == null
                                    ? "empty response" : response.code + " " + response.msg);
                        }
                        return response.data;
                    }
                });
    }
}
