/*
 * Built-in cashier of the WangPos terminal, named WangPosCashier, with the base class's ready
 * status 0.
 */
package com.youzan.cashier.support.oem.wangpos;

import android.content.Context;

import com.youzan.cashier.support.oem.BuiltInCashier;

public class WangPosCashier extends BuiltInCashier {

    public WangPosCashier(Context context) {
    }

    @Override
    public String getName() {
        return "WangPosCashier";
    }
}
