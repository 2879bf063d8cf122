/*
 * Parses a received ISO 8583 message into a map from field number to that field's hex text. The
 * constructor takes the hex text from ISO8583.bytesToHex and walks it once through the shared
 * offset. readHeaders cuts the fixed-width header parts, readBitmap lists the field numbers whose
 * bits are set, and parseFields reads those fields in order through readField, using the layout
 * from FieldSpec. Every length and offset counts hex characters, two per byte.
 */
package com.youzan.pay.sdk._8583;

import com.youzan.pay.sdk._8583.ISO8583.DataType;
import com.youzan.pay.sdk._8583.ISO8583.LengthByte;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MessageParser {
    /**
     * The whole message as hex, two characters per byte; every later read is a substring of it.
     */
    private final String message;
    private String header;
    private String tpdu;
    private String type;
    private String body;
    private String tag;

    /**
     * Position in hex characters. Each read starts here and moves it past what it consumed, so
     * reads must follow message order.
     */
    private int offset = 0;

    /**
     * Keys are field numbers written in decimal, such as 39. Values for variable fields still
     * include their length prefix.
     */
    private HashMap<String, String> fields = new HashMap<>();


    public MessageParser(byte[] data) {
        this.message = ISO8583.bytesToHex(data);
        // Parsing runs inside the constructor, so a message shorter than the layout expects throws
        // StringIndexOutOfBoundsException from substring.
        readHeaders();
        parseFields();
    }


    /**
     * Fixed fields take spec.length characters. Variable fields read a 2- or 4-character length
     * prefix, then add the data size for that count, and the returned text includes the prefix.
     */
    private String readField(int index, String tag) {
        FieldSpec spec = new FieldSpec(index, tag);
        String field = null;
        // Field numbers with no case in applySpec keep length 0 and L0, so they read as an empty
        // string and consume nothing.
        if (spec.lengthType == ISO8583.LengthByte.L0) {
            field = message.substring(this.offset, this.offset + spec.length);
            this.offset += spec.length;
        } else {
            int byteLength;
            int totalLength;

            LengthByte lengthType = spec.lengthType;
            DataType dataType = spec.dataType;

            if (lengthType == LengthByte.L2) {
                byteLength = 2;
                // The prefix characters are parsed as decimal digits, so a prefix containing any
                // of A to F throws NumberFormatException.
                totalLength = Integer.parseInt(this.message.substring(this.offset, this.offset + byteLength));
            } else if (lengthType == LengthByte.L4) {
                byteLength = 4;
                totalLength = Integer.parseInt(this.message.substring(this.offset, this.offset + byteLength));
            } else {
                totalLength = 0;
                byteLength = 0;
            }

            if (dataType == DataType.ASCII) {
                // An ASCII count is in characters of one byte each, which is two hex characters
                // apiece: prefix 05 gives 2 + 10 = 12 characters.
                byteLength += totalLength * 2;
            } else if (dataType == DataType.BCD) {
                // A BCD count is in digits of one hex character each, padded to an even count: 19
                // digits after an L2 prefix give 2 + 20 = 22 characters.
                byteLength += (totalLength + totalLength % 2);
            }

            field = message.substring(this.offset, this.offset + byteLength);
            this.offset += byteLength;
        }
        return field;
    }

    private void readHeaders() {
        // The fixed widths 4, 10, 12, 46 and 4 add up to 76 hex characters, or 38 bytes, before
        // the bitmap.
        this.header = this.message.substring(this.offset, this.offset + 4);
        this.offset += 4;
        this.tpdu = this.message.substring(this.offset, this.offset + 10);
        this.offset += 10;
        this.type = this.message.substring(this.offset, this.offset + 12);
        this.offset += 12;
        this.body = this.message.substring(this.offset, this.offset + 46);
        this.offset += 46;
        // The tag is passed to every FieldSpec but does not change any field's layout.
        this.tag = this.message.substring(this.offset, this.offset + 4);
        this.offset += 4;
    }

    private List<Integer> readBitmap() {
        // highest bit set means an extended (128-bit) bitmap
        int i = (Integer.parseInt(this.message.substring(this.offset, this.offset + 2), 16) & 128) == 0 ? 16 : 32;
        String bitmap = this.message.substring(this.offset, this.offset + i);
        List<Integer> fieldsIndex = new ArrayList<>();
        int field_index = 0;
        // Field numbers count from 1 at the top bit of the first byte. A first byte of 70, bits
        // 0111 0000, gives fields 2, 3 and 4.
        for (int b_index = 0; b_index < i / 2; b_index++) {
            int b = Integer.parseInt(bitmap.substring(b_index * 2, b_index * 2 + 2), 16);

            for (int bt_offset = 0; bt_offset < 8; bt_offset++) {
                int mask = 128 >> bt_offset;

                ++field_index;

                if ((mask & b) != 0) {
                    // Bit 1 is listed when set, so an extended bitmap puts field 1 in the list.
                    // applySpec leaves field 1 at length 0, so it reads as empty, and so do
                    // numbers above 64.
                    fieldsIndex.add(field_index);
                }
            }
        }

        this.offset += i;
        return fieldsIndex;
    }

    private void parseFields() {
        List<Integer> fieldsIndex = readBitmap();
        int idx = 0;
        while (idx < fieldsIndex.size()) {
            // Each field starts where the previous one ended, so a wrong length for one field
            // shifts every field after it.
            this.fields.put(fieldsIndex.get(idx).toString(), readField(fieldsIndex.get(idx), this.tag));
            ++idx;
        }
    }

    public HashMap<String, String> getFields() {
        String statusCode;
        statusCode = this.fields.get("39");
        // Field 39 has a fixed length of four hex characters. The bytes from hexToBytes become a
        // String decoded with the platform default charset.
        byte[] tinyCode = ISO8583.hexToBytes(statusCode);
        // Each call writes the decoded code into the same map under the key STATUES_CODE,
        // replacing any earlier entry.
        this.fields.put("STATUES_CODE", new String(tinyCode));
        return this.fields;
    }

    /**
     * Layout of one field number: the length in hex characters for fixed fields, plus the
     * length-prefix kind and the data type. The defaults 0, L0 and BCD apply to numbers without a
     * case.
     */
    static class FieldSpec {
        /** field index */
        public int index;
        /** message tag */
        public String value;
        /** data length */
        public int length = 0;
        /** length prefix type */
        public LengthByte lengthType = LengthByte.L0;
        /** data type */
        public DataType dataType = DataType.BCD;

        public FieldSpec(int index, String tag) {
            this.value = tag;
            this.index = index;
            this.applySpec(index);
        }

        private void applySpec(int index) {
            // Fixed lengths are in hex characters, so field 4's 12 characters are six bytes and
            // field 42's 30 are fifteen. Variable fields keep length 0 and take their size from
            // the prefix instead.
            switch (index) {
                case 2: {
                    this.setSpec(0, LengthByte.L2, DataType.ASCII);
                    break;
                }
                case 3: {
                    this.setSpec(6, LengthByte.L0, DataType.BCD);
                    break;
                }
                case 4: {
                    this.setSpec(12, LengthByte.L0, DataType.BCD);
                    break;
                }
                case 6: {
                    this.setSpec(24, LengthByte.L0, DataType.BCD);
                    break;
                }
                case 10: {
                    this.setSpec(16, LengthByte.L0, DataType.BCD);
                    break;
                }
                case 11: {
                    this.setSpec(6, LengthByte.L0, DataType.BCD);
                    break;
                }
                case 12: {
                    this.setSpec(6, LengthByte.L0, DataType.BCD);
                    break;
                }
                case 13: {
                    this.setSpec(4, LengthByte.L0, DataType.BCD);
                    break;
                }
                case 14: {
                    this.setSpec(4, LengthByte.L0, DataType.BCD);
                    break;
                }
                case 15: {
                    this.setSpec(4, LengthByte.L0, DataType.BCD);
                    break;
                }
                case 22: {
                    this.setSpec(4, LengthByte.L0, DataType.BCD);
                    break;
                }
                case 23: {
                    this.setSpec(4, LengthByte.L0, DataType.BCD);
                    break;
                }
                case 25: {
                    this.setSpec(2, LengthByte.L0, DataType.BCD);
                    break;
                }
                case 26: {
                    this.setSpec(2, LengthByte.L0, DataType.BCD);
                    break;
                }
                case 32: {
                    // An L2 BCD field with prefix 11 reads 2 + 12 = 14 characters, because the odd
                    // count is padded by one.
                    this.setSpec(0, LengthByte.L2, DataType.BCD);
                    break;
                }
                case 35: {
                    this.setSpec(0, LengthByte.L2, DataType.ASCII);
                    break;
                }
                case 36: {
                    this.setSpec(0, LengthByte.L4, DataType.ASCII);
                    break;
                }
                case 37: {
                    this.setSpec(24, LengthByte.L0, DataType.BCD);
                    break;
                }
                case 38: {
                    this.setSpec(12, LengthByte.L0, DataType.BCD);
                    break;
                }
                case 39: {
                    this.setSpec(4, LengthByte.L0, DataType.BCD);
                    break;
                }
                case 41: {
                    this.setSpec(16, LengthByte.L0, DataType.BCD);
                    break;
                }
                case 42: {
                    this.setSpec(30, LengthByte.L0, DataType.BCD);
                    break;
                }
                case 43: {
                    this.setSpec(80, LengthByte.L0, DataType.BCD);
                    break;
                }
                case 44: {
                    this.setSpec(0, LengthByte.L2, DataType.ASCII);
                    break;
                }
                case 46: {
                    this.setSpec(0, LengthByte.L4, DataType.ASCII);
                    break;
                }
                case 47: {
                    this.setSpec(0, LengthByte.L4, DataType.ASCII);
                    break;
                }
                case 48: {
                    this.setSpec(0, LengthByte.L4, DataType.BCD);
                    break;
                }
                case 49: {
                    this.setSpec(6, LengthByte.L0, DataType.BCD);
                    break;
                }
                case 51: {
                    this.setSpec(6, LengthByte.L0, DataType.BCD);
                    break;
                }
                case 52: {
                    this.setSpec(16, LengthByte.L0, DataType.BCD);
                    break;
                }
                case 53: {
                    this.setSpec(16, LengthByte.L0, DataType.BCD);
                    break;
                }
                case 54: {
                    this.setSpec(0, LengthByte.L4, DataType.ASCII);
                    break;
                }
                case 55: {
                    this.setSpec(0, LengthByte.L4, DataType.ASCII);
                    break;
                }
                case 56: {
                    this.setSpec(0, LengthByte.L4, DataType.ASCII);
                    break;
                }
                case 57: {
                    this.setSpec(0, LengthByte.L4, DataType.ASCII);
                    break;
                }
                case 58: {
                    this.setSpec(0, LengthByte.L4, DataType.ASCII);
                    break;
                }
                case 60: {
                    this.setSpec(0, LengthByte.L4, DataType.BCD);
                    break;
                }
                case 61: {
                    this.setSpec(0, LengthByte.L4, DataType.BCD);
                    break;
                }
                case 62: {
                    this.setSpec(0, LengthByte.L4, DataType.ASCII);
                    break;
                }
                case 63: {
                    this.setSpec(0, LengthByte.L4, DataType.ASCII);
                    break;
                }
                case 64: {
                    this.setSpec(16, LengthByte.L0, DataType.BCD);
                    break;
                }
            }
        }

        private void setSpec(int length, LengthByte lengthByte, DataType dataType) {
            this.length = length;
            this.lengthType = lengthByte;
            this.dataType = dataType;
        }
    }

}
