/*
 * Built-in cashier of the Sunmi terminal, named SunMiCashier, with the base class's ready status
 * 0.
 */
package com.youzan.cashier.support.oem.sunmi;

import android.content.Context;

import com.youzan.cashier.support.oem.BuiltInCashier;

public class SunMiCashier extends BuiltInCashier {

    public SunMiCashier(Context context) {
    }

    @Override
    public String getName() {
        return "SunMiCashier";
    }
}
