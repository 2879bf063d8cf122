/*
 * One message field: a number fixed at construction and a byte value that can be changed. The
 * builders fill the value with setValue before adding the field to a list, and getValue returns
 * the stored array itself. The no-argument constructor leaves the number at 0 and the value null.
 */
package com.youzan.pay.channel_sdk._8583;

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
