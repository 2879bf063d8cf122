/*
 * Maps each response to its data payload, changing the item type from the response to R. In the
 * composed pipelines it runs after the error check.
 */
package com.youzan.meiye.base.network.mapper;

import com.youzan.meiye.base.network.response.BaseResponse;

import rx.Observable;
import rx.functions.Func1;

/**
 * 从{@link BaseResponse}返回中，读出data.<br/>
 */
public class ExtractDataTransformer<T extends BaseResponse<R>, R> implements Observable.Transformer<T, R> {
    @Override
    public Observable<R> call(Observable<T> source) {
        return source.map(new Func1<T, R>() {
            @Override
            public R call(T t) {
                //注意不进行data的null检查，data是否为空由调用的逻辑决定
                return t.getData();
            }
        });
    }
}
