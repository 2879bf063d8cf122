/*
 * Exposes an empty static method marked with the router's @Call annotation.
 */
package com.youzan.meiye.banka;

import com.youzan.router.annotation.Call;

public class BankaRouter {
    @Call
    public static void temp_banka() {
        // do nothing.
    }
}
