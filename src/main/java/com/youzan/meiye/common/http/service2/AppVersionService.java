/*
 * Asks the version endpoint for the latest app release, sending aid, the device's swipe-card type
 * and a download-URL type serialised into the json form field.
 */
package com.youzan.meiye.common.http.service2;

import com.youzan.meiye.base.network.mapper.ResponseTransformer;
import com.youzan.meiye.base.utils.JsonUtil;
import com.youzan.meiye.common.MeiyeApp;
import com.youzan.meiye.common.http.service.HttpServiceFactory;
import com.youzan.meiye.common.http.api.AppVersionApi;
import com.youzan.meiye.common.model.VersionInfo;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;

public class AppVersionService {

    public Observable<VersionInfo> fetchLatestVersion() {
        Map<String, Object> map = new HashMap<>();
        map.put("aid", 21);
        map.put("deviceType", MeiyeApp.getInstance().getSwipeCardType());
        map.put("downloadUrlType", 1);
        String json = JsonUtil.toJsonArray(map);
        // Unlike the other services here, which use create2, this one builds the API against an
        // explicit gateway base URL.
        return HttpServiceFactory.createWithUrl(AppVersionApi.class, "https://gateway.shop.example/api/gw/").getLatestVersion(json)
                .compose(new ResponseTransformer<VersionInfo>());

    }
}
