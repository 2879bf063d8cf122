/*
 * Turns an error response into a stream error. Each item is checked, and if its code marks an
 * error, a NetException is logged and thrown. The exception carries the message, the code and the
 * data serialised to JSON. RxJava's map delivers the thrown exception to onError, and every other
 * item passes through unchanged.
 */
package com.youzan.meiye.base.network.mapper;

import com.google.gson.Gson;
import com.youzan.meiye.base.network.response.BaseResponse;
import com.youzan.mobile.zannet.exception.NetException;
import com.youzan.mobile.zanlog.ZanLog;

import rx.Observable;
import rx.functions.Func1;

/**
 * 如果接口返回错误码，则抛出{@link NetException}
 *
 * @param <T> {@link BaseResponse}子类
 */
public class ErrorCheckTransformer<T extends BaseResponse> implements Observable.Transformer<T, T> {
    @Override
    public Observable<T> call(Observable<T> source) {
        return source.map(new Func1<T, T>() {
            @Override
            public T call(T t) {
                if (t.isErrorCode()) {
                    // A null server message is replaced with a fixed fallback text, so the
                    // exception always has a message.
                    NetException ee = new NetException(t.getMessage() == null ?
                            "服务器开了个小差" : t.getMessage(), t.getCode(), new Gson().toJson(t.getData()));
                    ZanLog.info("PlainErrorCheckerTransformer",
                            "code=" + ee.code + ", data=" + (ee.data == null ? "" :
                                    ee.data) + ", message=" + ee.getMessage());
                    throw ee;
                }
                return t;
            }
        });
    }
}
