/*
 * Records which card interfaces (magnetic stripe, IC, RF) are accepted and turns them into a
 * Bundle of three booleans. Each enable method switches one flag on and returns this for chaining;
 * there is no method that switches a flag back off.
 */
package com.britetra.huiyuanbao.pay.Bean;

import android.os.Bundle;

public class CardSupportOptions {
    private boolean magCard;
    private boolean icCard;
    private boolean rfCard;

    public CardSupportOptions enableMagCard(){
        this.magCard = true;
        return this;
    }

    public CardSupportOptions enableIcCard(){
        this.icCard = true;
        return this;
    }

    public CardSupportOptions enableRfCard(){
        this.rfCard = true;
        return this;
    }

    /**
     * Flags never enabled are written as false, so an untouched object yields all three keys set
     * to false.
     */
    public Bundle toBundle(){
        Bundle params = new Bundle();
        params.putBoolean("supportMagCard", this.magCard);
        params.putBoolean("supportICCard", this.icCard);
        params.putBoolean("supportRFCard", this.rfCard);
        return params;
    }
}
