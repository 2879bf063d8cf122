/*
 * Builds the pipeline for paged list responses: scheduler setup, then the error check, then
 * unpacking into a (list, count) pair. The error check needs the whole response, so it must run
 * before the response is reduced to a pair.
 */
package com.youzan.meiye.base.network.mapper;

import android.support.v4.util.Pair;

import java.util.List;

import com.youzan.meiye.base.network.response.PageListResponse;
import com.youzan.mobile.zannet.transformer.SchedulerTransformer;

import rx.Observable;

/**
 * 从{@link PageListResponse}返回中，检查错误码后读出{@link Pair}.<br/>
 */
public class PageListTransformer<E> implements Observable.Transformer<PageListResponse<List<E>>, Pair<List<E>, Integer>> {
    @Override
    public Observable<Pair<List<E>, Integer>> call(Observable<PageListResponse<List<E>>> source) {
        return source
                .compose(new SchedulerTransformer())
                .compose(new ErrorCheckTransformer<PageListResponse<List<E>>>())
                .compose(new ListDataTransformer<PageListResponse<List<E>>, List<E>>());
    }
}
