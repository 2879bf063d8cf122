/*
 * Encodes and decodes ISO 8583-style payment messages for a socket exchange. On the way out,
 * buildField packs a length prefix and a value, buildBitmap and setBit mark which fields are
 * present, and buildMessage lays out length, header, MTI, bitmap and field bytes. buildMac builds
 * the same message with a field-64 entry added and passes the bytes after the first 13 to the
 * pinpad. On the way in, a parseMessage variant reads the bitmap from a hex string, parseBitmap
 * turns it into ascending field numbers, and a parseFields variant walks those fields with a
 * running hex offset. Each readField variant returns the field's raw hex, including any length
 * prefix, and the three decoding paths differ only in how fields 61 and 62 are sized.
 */
package com.britetra.huiyuanbao.pay.iso8583util;

import android.util.Log;

import com.britetra.huiyuanbao.pay.print.PayUtil;
import com.landicorp.android.eptapi.pinpad.Pinpad;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class IsoMessageUtil {

    /**
     * Zero-pads a length to two digits for a 2-digit prefix, e.g. 7 becomes "07"; shared by every
     * buildField call.
     */
    private static DecimalFormat twoDigitFormat = new DecimalFormat("00");
    /**
     * Zero-pads to four digits, e.g. 123 becomes "0123", so a 3-digit length always yields an even
     * number of digits.
     */
    private static DecimalFormat fourDigitFormat = new DecimalFormat("0000");

    /**
     * Returns the hex digits of one field starting at hex offset i of the whole message string, so
     * the caller can advance by the returned length. Fixed fields take a set count of hex digits
     * (field 4: 12 digits, i.e. 6 bytes). Variable fields go through readVarField and keep their
     * length prefix in the result. Field numbers without a case, including 1 (the secondary
     * bitmap, already skipped by the caller's start offset), return an empty string and leave the
     * offset where it is.
     */
    public static String readField(String s, int i, int field) {
        String result = "";
        switch (field) {
            case 2:
                result = readVarField(s, i, 2, ISODataType.BCD);
                break;
            case 3:
                result = s.substring(i, i + 6);
                break;
            case 4:
                result = s.substring(i, i + 12);
                break;
            case 11:
                result = s.substring(i, i + 6);
                break;
            case 12:
                result = s.substring(i, i + 6);
                break;
            case 13:
                result = s.substring(i, i + 4);
                break;
            case 14:
                result = s.substring(i, i + 4);
                break;
            case 15:
                result = s.substring(i, i + 4);
                break;
            case 22:
                result = s.substring(i, i + 4);
                break;
            case 23:
                result = s.substring(i, i + 4);
                break;
            case 25:
                result = s.substring(i, i + 2);
                break;
            case 26:
                result = s.substring(i, i + 2);
                break;
            case 32:
                result = readVarField(s, i, 2, ISODataType.BCD);
                break;
            case 35:
                result = readVarField(s, i, 2, ISODataType.BCD);
                break;
            case 36:
                result = readVarField(s, i, 3, ISODataType.BCD);
                break;
            case 37:
                result = s.substring(i, i + 24);
                break;
            case 38:
                result = s.substring(i, i + 12);
                break;
            case 39:
                result = s.substring(i, i + 4);
                break;
            case 41:
                result = s.substring(i, i + 16);
                break;
            case 42:
                result = s.substring(i, i + 30);
                break;
            case 43:

                result = s.substring(i, i + 80);
                break;
            case 44:
                result = readVarField(s, i, 2, ISODataType.ASCII);
                break;
            case 48:
                result = readVarField(s, i, 3, ISODataType.BCD);
                break;
            case 49:
                result = s.substring(i, i + 6);
                break;
            case 52:
                result = s.substring(i, i + 16);
                break;
            case 53:
                result = s.substring(i, i + 16);
                break;
            case 54:
                result = readVarField(s, i, 3, ISODataType.ASCII);
                break;
            case 55:
                /** Integrated Circuit Card system related data*/
                result = readVarField(s, i, 3, ISODataType.ASCII);
                break;
            case 56:
                result = readVarField(s, i, 3, ISODataType.ASCII);
                break;
            case 58:
                result = readVarField(s, i, 3, ISODataType.ASCII);
                break;
            case 60:
                result = readVarField(s, i, 3, ISODataType.BCD);
                break;
            case 61:
                result = readVarField(s, i, 3, ISODataType.BCD);
                break;
            case 62:
                result = readVarField(s, i, 3, ISODataType.ASCII);
                break;
            case 63:
                result = readVarField(s, i, 3, ISODataType.ASCII);
                break;
            case 64:
                /** Message Authentication Code Field (MAC) */
                result = s.substring(i, i + 16);
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Reads a length prefix at hex offset i and returns prefix plus value as one substring, so
     * parseFields can add its length to reach the next field. With prefixLength 2 the prefix is 2
     * hex digits; any other value reads 4. The digits are parsed as decimal, so the prefix must
     * hold decimal digits, and a hex letter there throws NumberFormatException.
     */
    public static String readVarField(String s, int i, int prefixLength, ISODataType type) {
        int valueLength;
        String num;
        if (prefixLength == 2) {
            num = s.substring(i, i + 2);
            valueLength = Integer.parseInt(num);
        } else {
            num = s.substring(i, i + 4);
            valueLength = Integer.parseInt(num);
        }
        if (type == ISODataType.ASCII) {
            // ASCII values count bytes, each shown as two hex digits: prefix "0012" gives 4 + 24 =
            // 28 digits returned.
            return s.substring(i, num.length() + i + valueLength * 2);
        } else if (valueLength % 2 == 0) {
            return s.substring(i, num.length() + i + valueLength);
        } else {
            return s.substring(i, num.length() + i + valueLength + 1);
        }
    }

    /**
     * Turns a bitmap in hex into the list of present field numbers in ascending order, with field
     * 1 as the top bit of the first byte. A 16-digit string is read as 64 bits; any other length
     * is read as 32 digits (128 bits), so a shorter string throws StringIndexOutOfBoundsException.
     */
    public static ArrayList<Integer> parseBitmap(String s) {
        ArrayList<Integer> fields = new ArrayList<Integer>();

        if (s.length() == 16) {
            int fieldNumber = 0;
            for (int i = 0; i < 8; i++) {
                // Each pair of hex digits is one bitmap byte, and fieldNumber advances once per
                // bit whether or not it is set.
                int num = Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
                for (int j = 0; j < 8; j++) {
                    fieldNumber++;
                    // Masks run from 0x80 down to 0x01; e.g. a first byte "70" (0111 0000) adds
                    // fields 2, 3 and 4.
                    int result = 128 >> j;
                    if ((result & num) != 0) {
                        fields.add(fieldNumber);
                    }
                }
            }
        } else {
            int fieldNumber = 0;
            for (int i = 0; i < 16; i++) {
                int num = Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
                for (int j = 0; j < 8; j++) {
                    fieldNumber++;
                    int result = 128 >> j;
                    if ((result & num) != 0) {
                        fields.add(fieldNumber);
                    }
                }
            }
        }
        return fields;
    }

    /**
     * Decodes each listed field in turn with readField, starting right after the bitmap: 30 hex
     * digits (15 bytes) come first, then bitmap_length digits. The list must be ascending as
     * parseBitmap gives it, because each field starts where the previous one ended, so a field
     * sized wrongly shifts every later one.
     */
    public static HashMap<Integer, String> parseFields(String s, int bitmap_length, ArrayList<Integer> fields) {
        HashMap<Integer, String> hashMap = new HashMap<Integer, String>();
        Iterator iterator = fields.iterator();
        int i = 30 + bitmap_length;

        while (iterator.hasNext()) {
            Integer fieldNumber = (Integer) iterator.next();
            String value = readField(s, i, fieldNumber.intValue());
            hashMap.put(fieldNumber, value);
            // Variable fields include their prefix in value, so this moves past both.
            i += value.length();
        }
        return hashMap;
    }

    /**
     * Same walk as parseFields, but through readFieldAscii, which sizes field 61 by bytes.
     */
    public static HashMap<Integer, String> parseFieldsAscii(String s, int bitmap_length, ArrayList<Integer> fields) {
        HashMap<Integer, String> hashMap = new HashMap<Integer, String>();
        Iterator iterator = fields.iterator();
        int i = 30 + bitmap_length;

        while (iterator.hasNext()) {
            Integer fieldNumber = (Integer) iterator.next();
            String value = readFieldAscii(s, i, fieldNumber.intValue());
            hashMap.put(fieldNumber, value);
            i += value.length();
        }
        return hashMap;
    }

    /**
     * Matches readField case for case except field 61, whose length prefix counts bytes (two hex
     * digits each) rather than digits.
     */
    public static String readFieldAscii(String s, int i, int field) {
        String result = "";
        switch (field) {
            case 2:
                result = readVarField(s, i, 2, ISODataType.BCD);
                break;
            case 3:
                result = s.substring(i, i + 6);
                break;
            case 4:
                result = s.substring(i, i + 12);
                break;
            case 11:
                result = s.substring(i, i + 6);
                break;
            case 12:
                result = s.substring(i, i + 6);
                break;
            case 13:
                result = s.substring(i, i + 4);
                break;
            case 14:
                result = s.substring(i, i + 4);
                break;
            case 15:
                result = s.substring(i, i + 4);
                break;
            case 22:
                result = s.substring(i, i + 4);
                break;
            case 23:
                result = s.substring(i, i + 4);
                break;
            case 25:
                result = s.substring(i, i + 2);
                break;
            case 26:
                result = s.substring(i, i + 2);
                break;
            case 32:
                result = readVarField(s, i, 2, ISODataType.BCD);
                break;
            case 35:
                result = readVarField(s, i, 2, ISODataType.BCD);
                break;
            case 36:
                result = readVarField(s, i, 3, ISODataType.BCD);
                break;
            case 37:
                result = s.substring(i, i + 24);
                break;
            case 38:
                result = s.substring(i, i + 12);
                break;
            case 39:
                result = s.substring(i, i + 4);
                break;
            case 41:
                result = s.substring(i, i + 16);
                break;
            case 42:
                result = s.substring(i, i + 30);
                break;
            case 43:
                result = s.substring(i, i + 80);
                break;
            case 44:
                result = readVarField(s, i, 2, ISODataType.ASCII);
                break;
            case 48:
                result = readVarField(s, i, 3, ISODataType.BCD);
                break;
            case 49:
                result = s.substring(i, i + 6);
                break;
            case 52:
                result = s.substring(i, i + 16);
                break;
            case 53:
                result = s.substring(i, i + 16);
                break;
            case 54:
                result = readVarField(s, i, 3, ISODataType.ASCII);
                break;
            case 55:
                /** Integrated Circuit Card system related data*/
                result = readVarField(s, i, 3, ISODataType.ASCII);
                break;
            case 56:
                result = readVarField(s, i, 3, ISODataType.ASCII);
                break;
            case 58:
                result = readVarField(s, i, 3, ISODataType.ASCII);
                break;
            case 60:
                result = readVarField(s, i, 3, ISODataType.BCD);
                break;
            case 61:
                // Prefix "0010" here spans 4 + 20 = 24 hex digits, where readField would take 4 +
                // 10 = 14.
                result = readVarField(s, i, 3, ISODataType.ASCII);
                break;
            case 62:
                result = readVarField(s, i, 3, ISODataType.ASCII);
                break;
            case 63:
                result = readVarField(s, i, 3, ISODataType.ASCII);
                break;
            case 64:
                /** Message Authentication Code Field (MAC) */
                result = s.substring(i, i + 16);
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Decodes a whole response given as a hex string: it picks the bitmap size, lists the fields
     * and reads them with parseFields. The map holds raw hex per field, and variable fields keep
     * their prefix. Each field number is also printed to standard output.
     */
    public static HashMap<Integer, String> parseMessage(String s) {
        String bitmapString;

        // the bitmap starts at hex offset 30; its first bit marks a secondary bitmap
        int bitmap = Integer.parseInt(s.substring(30, 32), 16);

        // Top bit clear means one 8-byte bitmap (16 hex digits, offsets 30 to 45); set means 16
        // bytes (32 digits, offsets 30 to 61). E.g. "72" gives 0x72 & 0x80 = 0, while "F2" gives
        // the long form.
        if ((bitmap & 0x80) == 0) {
            bitmapString = s.substring(30, 46);
        } else {
            bitmapString = s.substring(30, 62);
        }
        ArrayList<Integer> fields = IsoMessageUtil.parseBitmap(bitmapString);
        Iterator<Integer> iterator = fields.iterator();
        while (iterator.hasNext()) {
            Integer fieldNumber = iterator.next();
            System.out.println(fieldNumber);
        }
        return IsoMessageUtil.parseFields(s, bitmapString.length(), fields);
    }


    /**
     * Same as parseMessage, but reads fields through parseFieldsAlt, which sizes field 62 from a
     * byte count.
     */
    public static HashMap<Integer, String> parseMessageAlt(String s) {
        String bitmapString;
        int bitmap = Integer.parseInt(s.substring(30, 32), 16);
        if ((bitmap & 0x80) == 0) {
            bitmapString = s.substring(30, 46);
        } else {
            bitmapString = s.substring(30, 62);
        }
        ArrayList<Integer> fields = IsoMessageUtil.parseBitmap(bitmapString);
        Iterator<Integer> iterator = fields.iterator();
        while (iterator.hasNext()) {
            Integer fieldNumber = iterator.next();
            System.out.println(fieldNumber);
        }
        return IsoMessageUtil.parseFieldsAlt(s, bitmapString.length(), fields);
    }


    /**
     * Same offset walk as parseFields, using readFieldAlt.
     */
    public static HashMap<Integer, String> parseFieldsAlt(String s, int bitmap_length, ArrayList<Integer> fields) {
        HashMap<Integer, String> hashMap = new HashMap<Integer, String>();
        Iterator iterator = fields.iterator();
        int i = 30 + bitmap_length;
        while (iterator.hasNext()) {
            Integer fieldNumber = (Integer) iterator.next();
            String value = readFieldAlt(s, i, fieldNumber.intValue());
            hashMap.put(fieldNumber, value);
            i += value.length();
        }
        return hashMap;
    }

    /**
     * Matches readField except field 62, which goes through readVarFieldAlt as BCD instead of
     * readVarField as ASCII.
     */
    public static String readFieldAlt(String s, int i, int field) {
        String result = "";
        switch (field) {
            case 2:
                result = readVarField(s, i, 2, ISODataType.BCD);
                break;
            case 3:
                result = s.substring(i, i + 6);
                break;
            case 4:
                result = s.substring(i, i + 12);
                break;
            case 11:
                result = s.substring(i, i + 6);
                break;
            case 12:
                result = s.substring(i, i + 6);
                break;
            case 13:
                result = s.substring(i, i + 4);
                break;
            case 14:
                result = s.substring(i, i + 4);
                break;
            case 15:
                result = s.substring(i, i + 4);
                break;
            case 22:
                result = s.substring(i, i + 4);
                break;
            case 23:
                result = s.substring(i, i + 4);
                break;
            case 25:
                result = s.substring(i, i + 2);
                break;
            case 26:
                result = s.substring(i, i + 2);
                break;
            case 32:
                result = readVarField(s, i, 2, ISODataType.BCD);
                break;
            case 35:
                result = readVarField(s, i, 2, ISODataType.BCD);
                break;
            case 36:
                result = readVarField(s, i, 3, ISODataType.BCD);
                break;
            case 37:
                result = s.substring(i, i + 24);
                break;
            case 38:
                result = s.substring(i, i + 12);
                break;
            case 39:
                result = s.substring(i, i + 4);
                break;
            case 41:
                result = s.substring(i, i + 16);
                break;
            case 42:
                result = s.substring(i, i + 30);
                break;
            case 43:
                result = s.substring(i, i + 80);
                break;
            case 44:
                result = readVarField(s, i, 2, ISODataType.ASCII);
                break;
            case 48:
                result = readVarField(s, i, 3, ISODataType.BCD);
                break;
            case 49:
                result = s.substring(i, i + 6);
                break;
            case 52:
                result = s.substring(i, i + 16);
                break;
            case 53:
                result = s.substring(i, i + 16);
                break;
            case 54:
                result = readVarField(s, i, 3, ISODataType.ASCII);
                break;
            case 55:
                /** Integrated Circuit Card system related data*/
                result = readVarField(s, i, 3, ISODataType.ASCII);
                break;
            case 56:
                result = readVarField(s, i, 3, ISODataType.ASCII);
                break;
            case 58:
                result = readVarField(s, i, 3, ISODataType.ASCII);
                break;
            case 60:
                result = readVarField(s, i, 3, ISODataType.BCD);
                break;
            case 61:
                result = readVarField(s, i, 3, ISODataType.BCD);
                break;
            case 62:
                // Prefix "0010" gives 4 + 20 = 24 hex digits, the same span readVarField gives for
                // ASCII; readVarFieldAlt with ASCII would take 4 + 40.
                result = readVarFieldAlt(s, i, 3, ISODataType.BCD);
                break;
            case 63:
                result = readVarField(s, i, 3, ISODataType.ASCII);
                break;
            case 64:
                /** Message Authentication Code Field (MAC) */
                result = s.substring(i, i + 16);
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Like readVarField, with be choosing a 2-digit prefix when it is 2 and 4 digits otherwise,
     * but the parsed length is doubled before sizing.
     */
    public static String readVarFieldAlt(String s, int i, int be, ISODataType type) {
        int valueLength;
        String num;
        if (be == 2) {
            num = s.substring(i, i + 2);
            valueLength = Integer.parseInt(num);
        } else {
            num = s.substring(i, i + 4);
            valueLength = Integer.parseInt(num);
        }
        // the length prefix counts bytes here, not hex digits
        valueLength = valueLength * 2;
        if (type == ISODataType.ASCII) {
            return s.substring(i, num.length() + i + valueLength * 2);
        } else if (valueLength % 2 == 0) {
            return s.substring(i, num.length() + i + valueLength);
        } else {
            return s.substring(i, num.length() + i + valueLength + 1);
        }
    }






    /**
     * Same as parseMessage, but reads fields through parseFieldsAscii, so field 61 is sized by
     * bytes.
     */
    public static HashMap<Integer, String> parseMessageAscii(String s) {
        String bitmapString;

        int bitmap = Integer.parseInt(s.substring(30, 32), 16);

        if ((bitmap & 0x80) == 0) {
            bitmapString = s.substring(30, 46);
        } else {
            bitmapString = s.substring(30, 62);
        }
        ArrayList<Integer> fields = IsoMessageUtil.parseBitmap(bitmapString);
        Iterator<Integer> iterator = fields.iterator();
        while (iterator.hasNext()) {
            Integer fieldNumber = iterator.next();
            System.out.println(fieldNumber);
        }
        return IsoMessageUtil.parseFieldsAscii(s, bitmapString.length(), fields);
    }

    /**
     * Sets the bit for a 1-based field number, most significant bit first. % binds tighter than
     * >>, so field 64 gives byte 7 with mask 128 >> 7 = 0x01, and field 2 gives byte 0 with mask
     * 0x40. A field beyond the array's bits, such as 65 in 8 bytes, throws
     * ArrayIndexOutOfBoundsException.
     */
    public static void setBit(byte[] bitmap, int field) {
        int arrayNum = (field - 1) / 8;
        bitmap[arrayNum] = (byte) (bitmap[arrayNum] | (128 >> (field - 1) % 8));
    }

    /**
     * Returns a length prefix followed by the encoded value, or null if the charset lookup throws
     * UnsupportedEncodingException. initialLength is written as given and not taken from value, so
     * the caller supplies the count the receiver expects. prefixLength 2 writes two digits and 3
     * writes four.
     */
    public static byte[] buildField(int prefixLength, int initialLength, ISODataType type, String value) {
        byte[] result = null;
        try {
            byte[] prefix;
            byte[] fieldValue;
            String length = "";
            if (prefixLength == 2) {
                length = twoDigitFormat.format(initialLength);
            } else if (prefixLength == 3) {
                length = fourDigitFormat.format(initialLength);
            }
            prefix = PayUtil.packBcd(length.getBytes());
            if (type == ISODataType.BCD) {
                if (value.length() % 2 != 0) {
                    value = value + "";
                }
                fieldValue = PayUtil.packBcd(value.getBytes());
            } else {
                fieldValue = value.getBytes("");
            }
            // Prefix bytes come first, then the value, matching how readVarField reads them back.
            result = new byte[prefix.length + fieldValue.length];
            System.arraycopy(prefix, 0, result, 0, prefix.length);
            System.arraycopy(fieldValue, 0, result, prefix.length, fieldValue.length);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Builds the full message with a field-64 entry added at the end, so the bitmap already shows
     * bit 64 as the sent message will. The first 13 bytes (the 2-byte length plus the next 11) are
     * cut off, the rest goes to the pinpad, and its result is returned. fields must be mutable and
     * ordered. The added entry is removed afterwards, but a field-1 entry that buildBitmap inserts
     * for fields above 64 stays in the list.
     */
    public static byte[] buildMac(Pinpad pinpad, String mti, String transType, List<IsoField> fields) {
        IsoField macField = new IsoField(64);
        fields.add(macField);
        byte[] message = buildMessage(transType, mti, fields);
        byte[] macData = new byte[message.length - 13];
        System.arraycopy(message, 13, macData, 0, macData.length);
        byte[] mac = pinpad.a(16, 2, macData);
        Log.e("macData", "" + macData.length);
        Log.e("mac", mac.length + "");
        fields.remove(macField);
        return mac;
    }

    /**
     * Writes header, MTI, bitmap and each field's bytes in list order into a 1024-byte work
     * buffer, then puts the count of bytes after the length in front. Field values are copied as
     * they are, so each must already hold its own prefix and encoding, e.g. from buildField;
     * entries with null values get a bitmap bit but no bytes. The list must be sorted by field
     * number, since the receiver reads fields in bitmap order. Output over 1024 bytes throws
     * IndexOutOfBoundsException.
     */
    public static byte[] buildMessage(String transType, String mti, List<IsoField> fields) {
        byte[] result;
        byte[] message = new byte[1024];
        byte[] tras_type_byte = PayUtil.packBcd(transType.getBytes());
        byte[] mti_byte = PayUtil.packBcd(mti.getBytes());
        byte[] bitmap_byte = buildBitmap(fields);
        Arrays.fill(message, (byte) 0);
        // layout: 2-byte length, header, MTI, bitmap, field values
        int writeIndex = 2;
        // The packed header plus the 2-byte length must total 13 bytes to match the skip in
        // buildMac, and with the MTI 15 bytes, to match the hex offset 30 the parsers use.
        System.arraycopy(tras_type_byte, 0, message, writeIndex, tras_type_byte.length);
        writeIndex += tras_type_byte.length;
        System.arraycopy(mti_byte, 0, message, writeIndex, mti_byte.length);
        writeIndex += mti_byte.length;
        System.arraycopy(bitmap_byte, 0, message, writeIndex, bitmap_byte.length);
        writeIndex += bitmap_byte.length;
        for (IsoField field : fields) {
            int fieldNumber = field.getFieldNumber();
            byte[] fieldValue = field.getValue();
            if (fieldValue != null) {
                System.arraycopy(fieldValue, 0, message, writeIndex, fieldValue.length);
                writeIndex += fieldValue.length;
            }
        }
        // The length excludes its own 2 bytes and is stored high byte first: 300 bytes gives 0x01,
        // 0x2C.
        int packetLength = writeIndex - 2;
        message[0] = (byte) (packetLength / 256);
        message[1] = (byte) (packetLength % 256);
        // Trims the result to the bytes actually written.
        result = new byte[writeIndex];
        System.arraycopy(message, 0, result, 0, writeIndex);
        return result;
    }

    /**
     * Returns an 8-byte bitmap, or 16 bytes when any field number exceeds 64, with one bit set per
     * listed field; an empty list returns null. In the 16-byte case it inserts a field-1 entry at
     * the head of the caller's list, so the first bit flags the secondary bitmap and buildMessage
     * sees that entry too.
     */
    public static byte[] buildBitmap(List<IsoField> fields) {
        byte[] result = null;
        for (IsoField field : fields) {
            int fieldNumber = field.getFieldNumber();
            if (fieldNumber > 64) {
                result = new byte[16];
                fields.add(0, new IsoField(1, null));
                // The loop stops right after the list changes, since continuing the for-each would
                // throw ConcurrentModificationException.
                break;
            } else {
                result = new byte[8];
            }
        }
        // This second pass also covers the inserted field 1, setting 0x80 in byte 0.
        for (IsoField field : fields) {
            int fieldNumber = field.getFieldNumber();
            setBit(result, fieldNumber);
        }
        return result;
    }

}
