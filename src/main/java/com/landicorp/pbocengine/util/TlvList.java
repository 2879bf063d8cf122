/*
 * Ordered list of TLV elements that can be parsed from hex or bytes, searched by tag, and encoded
 * back by joining each element's raw bytes. Parsing walks the buffer one element at a time, so it
 * either consumes the whole input or throws on the first malformed element.
 */
package com.landicorp.pbocengine.util;

import com.landicorp.android.eptapi.utils.BytesUtil;

import java.util.ArrayList;
import java.util.List;

public class TlvList {
    private List<TlvData> tlvs = new ArrayList<TlvData>();

    public TlvList() {
    }

    public static TlvList parse(String hexString) {
        byte[] aempt = BytesUtil.fromHex(hexString);
        return parse(aempt);
    }

    public static TlvList parse(byte[] raw) {
        TlvList ret = new TlvList();
        int startIndex = 0;
        // Each step advances by the parsed element's full size, e.g. 5A 02 12 34 followed by
        // another element moves the index from 0 to 4.
        while (startIndex < raw.length) {
            TlvData tlv = TlvData.parse(raw, startIndex);
            ret.add(tlv);
            startIndex += tlv.getRaw().length;
        }
        return ret;
    }

    public int size() {
        return tlvs.size();
    }

    public TlvData get(int index) {
        return tlvs.get(index);
    }

    public TlvList select(String... tags) {
        TlvList ret = new TlvList();
        for (String tag : tags) {
            TlvData t = findByTag(tag);
            if (t != null) {
                ret.add(t);
            }
        }
        // Returns null rather than an empty list when none of the tags is present; elements that
        // are found keep the order of the tags asked for.
        if (ret.size() == 0) {
            return null;
        }
        return ret;
    }

    public void add(TlvData u) {
        if (!u.isValid()) {
            throw new IllegalArgumentException("tlv is not valid!");
        }
        tlvs.add(u);
    }

    public boolean contains(String tag) {
        return findByTag(tag) != null;
    }

    public byte[] toBytes() {
        byte[][] raw = new byte[tlvs.size()][];
        for (int i = 0; i < tlvs.size(); i++) {
            raw[i] = tlvs.get(i).getRaw();
        }
        return BytesUtil.concat(raw);
    }

    public TlvData findByTag(String tag) {
        for (TlvData t : tlvs) {
            // Case-sensitive string match; when a tag repeats, the first element with it is
            // returned.
            if (t.getTag().equals(tag)) {
                return t;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        if (tlvs.isEmpty()) {
            // An empty list prints in the default Object form, not as empty hex.
            return super.toString();
        }
        return BytesUtil.toHex(toBytes());
    }
}
