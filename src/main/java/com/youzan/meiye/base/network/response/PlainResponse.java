/*
 * Response whose result may sit in a nested SZResponse. While that nested object is non-null,
 * every accessor reads from it. Otherwise each accessor falls back to the fields of the base
 * class.
 */
package com.youzan.meiye.base.network.response;

import android.support.annotation.Keep;

@Keep
public class PlainResponse<T> extends BaseResponse<T> {
    public SZResponse<T> response;

    @Override
    public int getCode() {
        return response != null ? response.code : this.code;
    }

    @Override
    public T getData() {
        return response != null ? response.data : this.data;
    }

    @Override
    public String getMessage() {
        return response != null ? response.desc : this.message;
    }

    @Override
    public boolean isErrorCode() {
        // Any code other than 10000 or 200 is an error, so a missing code left at 0 also counts as
        // one.
        return response != null
                ? (response.code != 10000 && response.code != 200) : (code != 10000 && code != 200);
    }
}
