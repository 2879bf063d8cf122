/*
 * Stand-in for Huawei HMS 2.x's Api (com.huawei.hms.api), which no registry serves: names an API
 * that a HuaweiApiClient is built with.
 */
package com.huawei.hms.api;

public class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
