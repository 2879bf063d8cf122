/*
 * Builds a Retrofit proxy for MemberServiceMarker from the shared ZanNet client and holds it in a
 * private field.
 */
package com.youzan.meiye.memberapi.api;

import com.youzan.meiye.memberapi.service.MemberServiceMarker;

public class MemberServiceHolder {

    private MemberServiceMarker service;

    public MemberServiceHolder() {
        service = com.youzan.mobile.zannet.ZanNetHttpClient.getInstance()
                .getRetrofit("https://beauty.example/api/gw/")
                .create(MemberServiceMarker.class);
    }

}
