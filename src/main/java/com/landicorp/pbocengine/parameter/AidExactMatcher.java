/*
 * Filter for one pass over the AID parameter list that records an entry with match type 0 whose
 * AID equals the given bytes exactly.
 */
package com.landicorp.pbocengine.parameter;

import java.util.Arrays;

class AidExactMatcher implements PersistentStore.ElementFilter<AidParameter> {

    final AidParameterStore outer;
    private final byte[] aid;
    /**
     * Stays null when no entry matched, so read it only after the pass.
     */
    private AidParameter matched;

    AidExactMatcher(AidParameterStore outer, byte[] aid) {
        this.outer = outer;
        this.aid = aid;
    }

    public AidParameter getMatch() {
        return matched;
    }

    // Returning false stops the iteration once a match is found.
    @Override
    public boolean test(AidParameter param) {
        if (param.getMatchType() == 0 && Arrays.equals(param.getAid(), aid)) {
            matched = param;
            return false;
        }
        return true;
    }
}
