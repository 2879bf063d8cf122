/*
 * Holds one eagerly created instance, built when the class initializes. Its constructor creates a
 * MemberDataSource and a MemberServiceHolder, and only the data source is handed out.
 */
package com.youzan.meiye.memberapi;

import com.youzan.meiye.memberapi.data.MemberDataSource;
import com.youzan.meiye.memberapi.api.MemberServiceHolder;

public class MemberApi {
    private static MemberApi instance = new MemberApi();

    private MemberDataSource dataSource;
    private MemberServiceHolder cache;

    private MemberApi() {
        dataSource = new MemberDataSource();
        cache = new MemberServiceHolder();
    }

    public static MemberApi getInstance() {
        return instance;
    }

    public MemberDataSource getDataSource() {
        return dataSource;
    }
}
