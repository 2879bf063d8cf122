/*
 * Part of the stand-in for the card-payment host (PaymentHost), also used by the Sunmi
 * payment-app stand-in: ISO 8583 messages framed as the terminals here frame them. A frame is a
 * 2-byte length, a 5-byte TPDU, a 6-byte header, a 23-byte area code (merchant and terminal
 * number), a BCD message type, a bitmap and the fields in ascending order.
 */
package payhost;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public final class IsoMessage {
    private static final int FIXED = 0, LL = 1, LLL = 2, LLL_DIGITS = 3;
    private static final Map<Integer, int[]> SPECS = new HashMap<>();

    static {
        int[][] fixed = {{3, 3}, {4, 6}, {11, 3}, {12, 3}, {13, 2}, {14, 2}, {15, 2}, {22, 2}, {23, 2}, {25, 1},
                {26, 1}, {37, 12}, {38, 6}, {39, 2}, {41, 8}, {42, 15}, {49, 3}, {52, 8}, {53, 8}, {64, 8}};
        for (int[] f : fixed) {
            SPECS.put(f[0], new int[]{FIXED, f[1]});
        }
        for (int f : new int[]{2, 35}) {
            SPECS.put(f, new int[]{LL, 0});
        }
        for (int f : new int[]{36, 46, 55, 62, 63}) {
            SPECS.put(f, new int[]{LLL, 0});
        }
        SPECS.put(60, new int[]{LLL_DIGITS, 0});
    }

    public String mti;
    public byte[] tpdu = hex("6000000000");
    public byte[] header = hex("900200000000");
    public byte[] area = new byte[23];
    private final TreeMap<Integer, byte[]> fields = new TreeMap<>();
    private final Map<Integer, Integer> digitCounts = new HashMap<>();

    public IsoMessage(String mti) {
        this.mti = mti;
    }

    private static int[] spec(int field) throws IOException {
        int[] spec = SPECS.get(field);
        if (spec == null) {
            throw new IOException("field " + field + " not known");
        }
        return spec;
    }

    public static IsoMessage parse(byte[] frame) throws IOException {
        if (frame.length < 46 || ((frame[0] & 0xFF) << 8 | (frame[1] & 0xFF)) != frame.length - 2) {
            throw new IOException("bad frame length");
        }
        IsoMessage m = new IsoMessage(bcd(frame, 36, 2));
        m.tpdu = Arrays.copyOfRange(frame, 2, 7);
        m.header = Arrays.copyOfRange(frame, 7, 13);
        m.area = Arrays.copyOfRange(frame, 13, 36);
        int bitmapLength = (frame[38] & 0x80) != 0 ? 16 : 8;
        int offset = 38 + bitmapLength;
        for (int bit = 2; bit <= bitmapLength * 8; bit++) {
            if ((frame[38 + (bit - 1) / 8] & (0x80 >> ((bit - 1) % 8))) == 0) {
                continue;
            }
            int[] spec = spec(bit);
            int length = spec[1];
            if (spec[0] == LL) {
                length = Integer.parseInt(bcd(frame, offset, 1));
                offset += 1;
            } else if (spec[0] != FIXED) {
                length = Integer.parseInt(bcd(frame, offset, 2));
                offset += 2;
                if (spec[0] == LLL_DIGITS) {
                    m.digitCounts.put(bit, length);
                    length = (length + 1) / 2;
                }
            }
            if (offset + length > frame.length) {
                throw new IOException("field " + bit + " runs past the frame");
            }
            m.fields.put(bit, Arrays.copyOfRange(frame, offset, offset + length));
            offset += length;
        }
        if (offset != frame.length) {
            throw new IOException("bytes after the last field");
        }
        return m;
    }

    public byte[] pack() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[2]);
        out.write(tpdu);
        out.write(header);
        out.write(area);
        out.write(hex(mti));
        byte[] bitmap = new byte[fields.lastKey() > 64 ? 16 : 8];
        if (bitmap.length == 16) {
            bitmap[0] |= (byte) 0x80;
        }
        for (int bit : fields.keySet()) {
            bitmap[(bit - 1) / 8] |= (byte) (0x80 >> ((bit - 1) % 8));
        }
        out.write(bitmap);
        for (Map.Entry<Integer, byte[]> field : fields.entrySet()) {
            int[] spec = spec(field.getKey());
            byte[] value = field.getValue();
            if (spec[0] == LL) {
                out.write(hex(String.format("%02d", value.length)));
            } else if (spec[0] == LLL) {
                out.write(hex(String.format("%04d", value.length)));
            } else if (spec[0] == LLL_DIGITS) {
                out.write(hex(String.format("%04d", digitCounts.get(field.getKey()))));
            } else if (value.length != spec[1]) {
                throw new IOException("field " + field.getKey() + " must have " + spec[1] + " bytes");
            }
            out.write(value);
        }
        byte[] frame = out.toByteArray();
        frame[0] = (byte) ((frame.length - 2) >> 8);
        frame[1] = (byte) (frame.length - 2);
        return frame;
    }

    /**
     * What the MAC of a packed frame covers: from the message type to the MAC (field 64, last).
     */
    public static byte[] macData(byte[] frame) {
        return Arrays.copyOfRange(frame, 36, frame.length - 8);
    }

    public boolean has(int field) {
        return fields.containsKey(field);
    }

    public byte[] bytes(int field) {
        return fields.get(field);
    }

    public String text(int field) {
        byte[] value = fields.get(field);
        return value == null ? null : new String(value, StandardCharsets.US_ASCII);
    }

    /**
     * BCD content as digits; for field 60 only as many as its length says.
     */
    public String digits(int field) {
        byte[] value = fields.get(field);
        if (value == null) {
            return null;
        }
        String digits = bcd(value, 0, value.length);
        Integer count = digitCounts.get(field);
        return count == null ? digits : digits.substring(0, count);
    }

    public IsoMessage put(int field, byte[] value) {
        fields.put(field, value);
        return this;
    }

    public IsoMessage putText(int field, String value) {
        return put(field, value.getBytes(StandardCharsets.US_ASCII));
    }

    public IsoMessage putDigits(int field, String digits) {
        if (SPECS.get(field) != null && SPECS.get(field)[0] == LLL_DIGITS) {
            digitCounts.put(field, digits.length());
        }
        return put(field, hex(digits.length() % 2 == 0 ? digits : digits + "0"));
    }

    public static String bcd(byte[] data, int offset, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = offset; i < offset + length; i++) {
            sb.append(String.format("%02X", data[i] & 0xFF));
        }
        return sb.toString();
    }

    public static byte[] hex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
