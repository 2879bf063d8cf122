/*
 * Retrofit declaration of the department endpoints, each taking a JSON string in the json query
 * parameter. The leading slash makes Retrofit resolve these paths from the host root.
 */
package com.youzan.meiye.accountapi.service;

import com.youzan.meiye.accountapi.model.DepartmentInfo;
import com.youzan.meiye.base.network.response.PlainResponse;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface DepartmentService {
    @GET("/api/gw/mei/shop/getDept")
    Observable<PlainResponse<DepartmentInfo>> getDepartment(@Query("json") String json);

    @GET("/api/gw/mei/shop/servingDepts")
    Observable<PlainResponse<List<DepartmentInfo>>> getServingDepartments(@Query("json") String json);
}
