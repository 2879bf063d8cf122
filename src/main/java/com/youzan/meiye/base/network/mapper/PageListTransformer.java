package com.youzan.meiye.base.network.mapper;

import android.support.v4.util.Pair;

import com.youzan.meiye.base.network.response.PageListResponse;
import com.youzan.mobile.zannet.transformer.SchedulerTransformer;

import rx.Observable;

/**
 * 从{@link PageListResponse}返回中，检查错误码后读出{@link Pair}.<br/>
 */
public class PageListTransformer<T extends PageListResponse<R>, R> implements Observable.Transformer<T, Pair<R, Integer>> {
    @Override
    public Observable<Pair<R, Integer>> call(Observable<T> source) {
        return source
                .compose(new SchedulerTransformer())
                .compose(new ErrorCheckTransformer<T>())
                .compose(new ListDataTransformer<T, R>());
    }
}
