/*
 * Joins a namespace and an API name with a dot; for example, "a" and "b" give "a.b".
 */
package com.youzan.hotpatch.http;

public abstract class ApiBase {
    public String join(String namespace, String apiName) {
        return  String.format("%s.%s", namespace, apiName) ;
    }
}
