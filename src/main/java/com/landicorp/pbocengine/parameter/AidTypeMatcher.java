/*
 * Filter for the fallback pass of the AID lookup: it records an entry with match type 1 whose
 * stored AID equals the leading bytes of the given AID. A short stored AID therefore covers every
 * longer AID that begins with it.
 */
package com.landicorp.pbocengine.parameter;

import com.landicorp.android.eptapi.utils.BytesUtil;

import java.util.Arrays;

class AidTypeMatcher implements PersistentStore.ElementFilter<AidParameter> {

    final AidParameterStore outer;
    private final byte[] aid;
    private AidParameter matched;

    AidTypeMatcher(AidParameterStore outer, byte[] aid) {
        this.outer = outer;
        this.aid = aid;
    }

    public AidParameter getMatch() {
        return matched;
    }

    // Matches when the stored AID equals the leading bytes of the given AID.
    @Override
    public boolean test(AidParameter param) {
        if (param.getMatchType() == 1 && Arrays.equals(param.getAid(), BytesUtil.subBytes(aid, 0, param.getAid().length))) {
            matched = param;
            return false;
        }
        return true;
    }
}
