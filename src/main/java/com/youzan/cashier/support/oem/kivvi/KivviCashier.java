/*
 * Built-in cashier of the Kivvi terminal, named KivviCashier, with the base class's ready status
 * 0.
 */
package com.youzan.cashier.support.oem.kivvi;

import android.content.Context;

import com.youzan.cashier.support.oem.BuiltInCashier;

public class KivviCashier extends BuiltInCashier {

    public KivviCashier(Context context) {
    }

    @Override
    public String getName() {
        return "KivviCashier";
    }
}
