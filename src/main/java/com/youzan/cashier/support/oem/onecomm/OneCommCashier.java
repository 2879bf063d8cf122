/*
 * Built-in cashier of the OneComm terminal, named OneCommCashier, with the base class's ready
 * status 0.
 */
package com.youzan.cashier.support.oem.onecomm;

import android.content.Context;

import com.youzan.cashier.support.oem.BuiltInCashier;

public class OneCommCashier extends BuiltInCashier {

    public OneCommCashier(Context context) {
    }

    @Override
    public String getName() {
        return "OneCommCashier";
    }
}
