/*
 * Stand-in: the EMV candidate application record of the Landi EMV kernel (vendor code no registry
 * serves). Holds what the kernel stand-in (pbocengine.pboc.UnionPayPBOCTransaction) found on the
 * card: AID, label, preferred name and the issuer code table index.
 */
package com.landicorp.android.eptapi.emv.data;

public class CandidateAppInfo {
    private final byte[] aid;
    private final byte[] appLabel;
    private final byte[] preferredName;
    private final int issuerCodeTableIndex;

    public CandidateAppInfo(byte[] aid, byte[] appLabel, byte[] preferredName, int issuerCodeTableIndex) {
        this.aid = aid;
        this.appLabel = appLabel;
        this.preferredName = preferredName;
        this.issuerCodeTableIndex = issuerCodeTableIndex;
    }

    public byte[] getAid() {
        return aid;
    }

    public byte[] getAppLabel() {
        return appLabel;
    }

    public byte[] getPreferredName() {
        return preferredName;
    }

    public int getIssuerCodeTableIndex() {
        return issuerCodeTableIndex;
    }
}
