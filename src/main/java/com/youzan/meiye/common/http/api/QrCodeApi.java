/*
 * Retrofit declaration of a QR code creation GET that sends its whole option set as one serialised
 * query parameter named json.
 */
package com.youzan.meiye.common.http.api;

import com.youzan.meiye.base.network.response.PlainResponse;
import com.youzan.meiye.common.model.QrCodeResult;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface QrCodeApi {

    @GET("mei/common/util/qrcode/create")
    Observable<PlainResponse<QrCodeResult>> createQrCode(@Query("json") String json);

}
