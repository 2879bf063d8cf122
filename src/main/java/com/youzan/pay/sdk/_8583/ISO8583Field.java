/*
 * One ISO 8583 field: its number and its raw bytes. Ordering, equals and hashCode all use only the
 * number. Two fields with the same number but different data therefore count as equal, sort side
 * by side and collapse to one entry in a hash set.
 */
package com.youzan.pay.sdk._8583;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class ISO8583Field implements Serializable, Comparable<ISO8583Field> {
    private int index;
    private byte[] data;

    public ISO8583Field() {
    }

    public ISO8583Field(int index, byte[] data) {
        this.index = index;
        this.data = data;
    }

    public int compareTo(ISO8583Field o) {
        return this.index - o.index;
    }

    public boolean equals(Object o) {
        return (o instanceof ISO8583Field) && this.index == ((ISO8583Field) o).index;
    }

    public byte[] getData() {
        return data;
    }

    public int getIndex() {
        return index;
    }

    public int hashCode() {
        super.hashCode();
        return index;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
