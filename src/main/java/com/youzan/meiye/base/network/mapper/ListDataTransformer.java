/*
 * Maps each paged response to a pair of its data and total count via getListData, so a subscriber
 * gets both in one item.
 */
package com.youzan.meiye.base.network.mapper;

import android.support.v4.util.Pair;

import com.youzan.meiye.base.network.response.PageListResponse;

import rx.Observable;
import rx.functions.Func1;

/**
 * 从{@link PageListResponse}返回中，读出{@link Pair}.<br/>
 */
public class ListDataTransformer<T extends PageListResponse<R>, R> implements Observable.Transformer<T, Pair<R, Integer>> {
    @Override
    public Observable<Pair<R, Integer>> call(Observable<T> source) {
        return source.map(new Func1<T, Pair<R, Integer>>() {
            @Override
            public Pair<R, Integer> call(T t) {
                return t.getListData();
            }
        });
    }
}
