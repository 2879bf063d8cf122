/*
 * Holds one ISO 8583 field as its number plus already-encoded bytes; builders set the number at
 * construction and fill the value with setValue before handing lists to IsoMessageUtil.
 */
package com.britetra.huiyuanbao.pay.iso8583util;

public class IsoField {
    private int fieldNumber;
    private byte[] value;


    public IsoField() {
    }

    public IsoField(int fieldNumber) {
        this.fieldNumber = fieldNumber;
    }

    public IsoField(int fieldNumber, byte[] value) {
        this.fieldNumber = fieldNumber;
        this.value = value;
    }

    public int getFieldNumber() {
        return fieldNumber;
    }

    public void setValue(byte[] value) {
        this.value = value;
    }

    public byte[] getValue() {
        return value;
    }
}
