/*
 * Represents one tag-length-value element as its raw encoded bytes, with tag, length and value
 * decoded from those bytes on demand and cached. create builds the raw form from a hex tag and a
 * value. parse checks the element at an offset in a larger buffer, copies its bytes and fills the
 * caches at once. The remaining getters reinterpret the value bytes as hex text, GBK text or a
 * number, and equality compares only the raw bytes.
 */
package com.landicorp.pbocengine.util;

import com.landicorp.android.eptapi.utils.BytesUtil;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class TlvData {
    private byte[] raw;
    /**
     * -1 marks the length as not yet decoded.
     */
    private int valueLength = -1;
    private byte[] value;
    private String tag;

    private TlvData() {
    }

    public static TlvData create(String tag, byte[] value) {
        byte[] tagBytes = BytesUtil.fromHex(tag);
        TlvData tlvData = new TlvData();
        // raw is the tag bytes, then the encoded length of value, then value itself.
        tlvData.raw = BytesUtil.concat(new byte[][]{tagBytes, encodeLength(value.length), value});
        tlvData.tag = tag;
        tlvData.valueLength = value.length;
        tlvData.value = value;
        return tlvData;
    }

    // Short form up to 127, otherwise 0x80 | byte count followed by the length bytes.
    private static byte[] encodeLength(int length) {
        if (length > 0x7f) {
            byte[] decimalByte = new byte[4];
            int dataLenByteCnt = -1;
            for (int i = 0; i < decimalByte.length; i++) {
                // Splits the length into four big-endian bytes and notes the first non-zero one.
                // For example, 300 (0x012C) gives 00 00 01 2C with index 2, so the result is 0x82
                // followed by 01 2C.
                decimalByte[i] = (byte) ((length >> ((3 - i) * 8)) & 0xff);
                if (decimalByte[i] != 0 && dataLenByteCnt < 0) {
                    dataLenByteCnt = i;
                }
            }
            byte[] dataLenBytes = BytesUtil.subBytes(decimalByte, dataLenByteCnt, -1);
            byte byte0 = (byte) (0x80 | dataLenBytes.length);
            byte[] lengthBytes = BytesUtil.concat(new byte[]{byte0}, dataLenBytes);
            return lengthBytes;
        } else {
            // Lengths 0 to 127 fit in a single byte, e.g. 20 gives 0x14.
            return new byte[]{(byte) length};
        }
    }

    public static TlvData parse(byte[] tlvBytes, int startIndex) {
        int dataLength = totalSize(tlvBytes, startIndex);
        TlvData tlvData = new TlvData();
        // raw holds exactly this element, so its length is the step TlvList uses to reach the next
        // element.
        tlvData.raw = BytesUtil.subBytes(tlvBytes, startIndex, dataLength);
        // Calling the getters here decodes and caches tag, length and value while raw is known to
        // pass the size checks.
        tlvData.getTag();
        tlvData.getValueLength();
        tlvData.getValue();
        return tlvData;
    }

    private static int totalSize(byte[] b, int start) {
        // Each check bounds the next read. For example, 9F 02 06 followed by six bytes gives 2 + 1
        // + 6 = 9, while the same header with only five value bytes is rejected as an invalid
        // value length.
        if (b == null || start < 0 || start >= b.length) {
            throw new IllegalArgumentException("tlv start index out of range");
        }
        int _tagLen = tagLength(b, start);
        // At least one byte must follow the tag to hold the length field.
        if (_tagLen >= b.length - start) {
            throw new IllegalArgumentException("tlv is truncated");
        }
        int _lengthLen = lengthFieldSize(b, start + _tagLen);
        // A long-form length field may carry at most four length bytes after its first byte;
        // larger or cut-off fields are rejected.
        if (_lengthLen > 5 || _lengthLen > b.length - start - _tagLen) {
            throw new IllegalArgumentException("tlv length field is invalid");
        }
        int _valueLen = decodeLength(b, start + _tagLen, _lengthLen);
        // Four length bytes can overflow the int into a negative value, which is rejected here
        // along with values running past the buffer.
        if (_valueLen < 0 || _valueLen > b.length - start - _tagLen - _lengthLen) {
            throw new IllegalArgumentException("tlv value length is invalid");
        }
        return _tagLen + _lengthLen + _valueLen;
    }

    // Two-byte tag when the low five bits of the first byte are all set.
    private static int tagLength(byte[] b, int start) {
        // E.g. first byte 9F has its low five bits set, so the tag is 9F plus the next byte, while
        // 5A is a one-byte tag.
        if ((b[start] & 0x1f) == 0x1f)
            return 2;
        else
            return 1;
    }

    private static int lengthFieldSize(byte[] b, int start) {
        byte bt0 = b[start];
        if ((bt0 & 0x80) == 0)
            return 1;
        else
            return (b[start] & 0x7f) + 1;
    }

    private static int decodeLength(byte[] b, int start, int size) {
        int ret = 0;
        if (size == 1) {
            ret = b[start] & 0xff;
        } else {
            // Long form skips the count byte and reads the rest big-endian, e.g. 82 01 2C gives
            // 300.
            for (int i = 1; i < size; i++) {
                ret <<= 8;
                ret |= b[start + i] & 0xff;
            }
        }
        return ret;
    }

    public String getTag() {
        if (tag != null) {
            return tag;
        }
        // The tag is hex text of the first one or two raw bytes in the form BytesUtil.toHex
        // produces, while create keeps the tag string exactly as given.
        final int tagLen = tagLength(raw, 0);
        tag = BytesUtil.toHex(BytesUtil.subBytes(raw, 0, tagLen));
        return tag;
    }

    public int getValueLength() {
        if (valueLength > -1) {
            return valueLength;
        }
        int ret = 0;
        final int tagLen = tagLength(raw, 0);
        int lenFldSize = lengthFieldSize(raw, tagLen);
        if (lenFldSize == 1) {
            return raw[tagLen] & 0xff;
        } else {
            for (int i = 1; i < lenFldSize; i++) {
                ret <<= 8;
                ret |= raw[tagLen + i] & 0xff;
            }
        }
        valueLength = ret;
        return valueLength;
    }

    public String getValueHex() {
        byte[] valueBytes = getValue();
        // A null value is shown as empty hex text.
        if (valueBytes == null) {
            valueBytes = new byte[]{};
        }
        return BytesUtil.toHex(valueBytes);
    }

    public byte getFirstByte() {
        byte[] valueBytes = getValue();
        // Throws ArrayIndexOutOfBoundsException when the value is empty.
        return valueBytes[0];
    }

    public String getValueText() {
        String string = null;
        try {
            // Decodes the value as GBK text; returns null if the platform lacks GBK.
            string = new String(getValue(), "GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return string;
    }

    @Override
    public boolean equals(Object o) {
        // Two elements are equal when their encoded bytes match, so tag, length encoding and value
        // must all agree.
        if (o == this) {
            return true;
        } else if (!(o instanceof TlvData)) {
            return false;
        } else if (raw != null && ((TlvData) o).raw != null) {
            return Arrays.equals(raw, ((TlvData) o).raw);
        } else {
            return false;
        }
    }

    public String getValueDecimal() {
        String hexResult = getValueHex();
        // Reads the hex digits as a base-10 number, e.g. value 01 23 gives "0123" and then "123".
        // A hex letter A to F, or digits beyond int range, make parseInt throw
        // NumberFormatException.
        int decimalInt = Integer.parseInt(hexResult);
        return String.valueOf(decimalInt);
    }

    public byte[] getDecimalBytes() {
        String decimalValue = getValueDecimal();
        byte[] bytes = null;
        try {
            // The decimal string's characters as bytes, e.g. "123" gives 31 32 33; null if GBK is
            // unavailable.
            bytes = decimalValue.getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
        }
        return bytes;
    }

    public byte[] getValueBytes() {
        // Treats the value's GBK text as hex digits, e.g. a value holding the text "9F02" gives
        // the bytes 9F 02.
        return BytesUtil.fromHex(getValueText());
    }

    public byte[] getRaw() {
        return raw;
    }

    public byte[] getValue() {
        if (value != null) {
            return value;
        }
        final int valueLen = getValueLength();
        // The value is the last valueLen bytes of raw, which holds exactly one element.
        value = BytesUtil.subBytes(raw, raw.length - valueLen, valueLen);
        return value;
    }

    public boolean isValid() {
        // TlvList.add refuses any element for which this is false.
        return raw != null;
    }

    @Override
    public String toString() {
        if (raw == null) {
            return super.toString();
        }
        return BytesUtil.toHex(raw);
    }
}
