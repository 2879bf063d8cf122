/*
 * Requests a QR code for arbitrary text, fixing black-on-white colours, zero margin and size 200,
 * and sending all options as one serialised json query parameter.
 */
package com.youzan.meiye.common.http.service2;

import com.youzan.meiye.base.network.mapper.ResponseTransformer;
import com.youzan.meiye.base.utils.JsonUtil;
import com.youzan.meiye.common.http.service.HttpServiceFactory;
import com.youzan.meiye.common.http.api.QrCodeApi;
import com.youzan.meiye.common.model.QrCodeResult;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;

public class QrCodeService {

    public Observable<QrCodeResult> createQrCode(String bussinessParams, boolean useShortUrl) {
        Map<String, Object> queryMap = new HashMap<>();
        queryMap.put("bgColor", "ffffff");
        queryMap.put("fgColor", "000000");
        queryMap.put("margin", 0);
        queryMap.put("size", 200);
        queryMap.put("txt", bussinessParams);
        // The flag is sent as a number, so true gives useShortUrl 1 and false gives 0.
        queryMap.put("useShortUrl", useShortUrl ? 1 : 0);

        String json = JsonUtil.toJsonArray(queryMap);
        return HttpServiceFactory.create2(QrCodeApi.class)
                .createQrCode(json)
                .compose(new ResponseTransformer<QrCodeResult>());
    }

}
