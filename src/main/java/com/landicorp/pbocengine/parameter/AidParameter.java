package com.landicorp.pbocengine.parameter;

import java.io.Serializable;

/**
 * One EMV application entry of the AID store. Match type 0 takes only the exact AID, 1 any AID
 * that starts with it.
 */
public class AidParameter implements Serializable {
    private final byte[] aid;
    private final int matchType;

    public AidParameter(byte[] aid, int matchType) {
        this.aid = aid;
        this.matchType = matchType;
    }

    public byte[] getAid() {
        return aid;
    }

    public int getMatchType() {
        return matchType;
    }
}
