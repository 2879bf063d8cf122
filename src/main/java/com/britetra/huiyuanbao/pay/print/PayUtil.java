/*
 * Static helpers for a payment terminal: cent and yuan amount formatting, card-number grouping,
 * masking and 16-character normalization, hex and packed BCD conversion, and two methods that read
 * a merchant record from CardDatabase and write a trade record to it. The conversion helpers share
 * no state. Both database methods call CardDatabase.initialize with the context and then
 * openDatabase before any query or insert, and call closeDatabase afterwards, so new database
 * calls must keep that sequence.
 */
package com.britetra.huiyuanbao.pay.print;

import android.content.Context;
import android.util.Log;

import com.britetra.huiyuanbao.pay.Bean.MerchantInfo;
import com.britetra.huiyuanbao.pay.database.CardDatabase;
import com.britetra.huiyuanbao.pay.iso8583util.PayResponse;

import java.text.DecimalFormat;

public class PayUtil {
    /**
     * True for null or the empty string only; a string of spaces counts as non-empty.
     */
    public static boolean isEmpty(String str) {
        return str == null || "".equals(str);
    }

    /**
     * 金额转换
     *
     * @param amount 原始金额，单位，分
     * @return
     */
    public static String centsToYuan(String amount) {
        // Parses as a double and divides by 100, so "12345" becomes 123.45 and "5" becomes 0.05;
        // null throws NullPointerException and non-numeric text throws NumberFormatException.
        double money = Double.parseDouble(amount) / 100;
        // The pattern always prints two decimals and at least one integer digit, so 0.05 prints as
        // "0.05" and 1.0 as "1.00".
        return new DecimalFormat("0.00").format(money);
    }

    /**
     * 保留两位小数
     *
     * @param d
     * @return
     */
    public static String formatAmount(double d) {
        // Same two-decimal pattern as centsToYuan, but the input is already in yuan: 2 prints as
        // "2.00" and 3.14159 as "3.14".
        return new DecimalFormat("0.00").format(d);
    }

    /**
     * 每隔4位添加一个“-”
     *
     * @param str 源字符串
     * @return
     */
    public static String groupByFour(String str) {
        String tmpStr = "";
        // Chunk i covers characters i*4 to i*4+4, and the loop leaves through the break once a
        // chunk would run past the end. Trace "123456": i=0 adds "1234-", then i=1 finds 8 > 6 and
        // adds "56", giving "1234-56".
        for (int i = 0; i < str.length(); i++) {
            if (i * 4 + 4 > str.length()) {
                tmpStr += (str.substring(i * 4, str.length()));
                break;
            } else {
                tmpStr += (str.substring(i * 4, i * 4 + 4) + "-");
            }
        }
        // When the length is a multiple of four, the last pass appends an empty remainder after a
        // dash, e.g. "12345678" builds "1234-5678-", and this step drops that dash. An empty input
        // returns "".
        if (tmpStr.endsWith("-")) {
            tmpStr = tmpStr.substring(0, tmpStr.length() - 1);
        }
        return tmpStr;
    }

    /**
     * 将中间变成星号
     *
     * @param cardNum
     * @return
     */
    public static String maskCardNumber(String cardNum) {
        StringBuilder cardNumBuilder = new StringBuilder();

        // Needs at least 6 characters or substring throws; with fewer than 10 the loop adds no
        // stars and the kept prefix and suffix overlap.
        String prefixCardNum = cardNum.substring(0, 6);

        int length = cardNum.length();
        String suffixCardNum = cardNum.substring(length - 4, length);

        // One star per hidden character, so a 16-digit number keeps 6 + 4 digits and shows 6
        // stars.
        for (int i = 0; i < cardNum.length() - 6 - 4; i++) {
            cardNumBuilder.append("*");
        }

        String midCardNum = cardNumBuilder.toString();

        return prefixCardNum + midCardNum + suffixCardNum;
    }

    /**
     * 十六进制字节数组转字符串
     *
     * @param bytes
     * @return
     */
    public static String bytesToHex(byte[] bytes) {
        char[] chars = new char[2 * bytes.length];
        for (int i = 0; i < bytes.length; ++i) {
            // Masking with 0xF0 before the shift drops the sign extension of negative bytes;
            // (byte)0xA0 gives 'A' then '0', so {0x1F, (byte)0xA0} becomes "1FA0".
            chars[2 * i] = ("0123456789ABCDEF".charAt((bytes[i] & 0xF0) >> 4));
            chars[2 * i + 1] = ("0123456789ABCDEF".charAt(bytes[i] & 0xF));
        }
        return new String(chars);
    }

    /**
     * @param s
     * @return 字符串转字节数组
     */
    public static byte[] hexToBytes(String s) {
        // Two characters per byte, so "1FA0" gives {0x1F, (byte)0xA0}; an odd trailing character
        // is ignored, lowercase digits are accepted, and a non-hex pair throws
        // NumberFormatException.
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
        }
        return b;
    }

    /**
     * 校验输入的金额是否合法
     *
     * @param input
     * @return
     */
    public static boolean isValidAmount(String input) {
        // Only dot placement and a leading zero are checked, not whether the other characters are
        // digits; a blank string or one that starts or ends with a dot is rejected.
        if (input.startsWith(".") || input.endsWith(".") || input.trim().equals(""))
            return false;

        if (input.contains(".")) {
            // split takes a regex, hence the escaped dot; "1.2.3" and "1..2" both give three
            // pieces and fail, while "0.5" and "00.5" pass.
            String[] splits = input.split("\\.");
            if (splits.length > 2) {
                return false;
            }
        } else {
            // Without a dot, any value starting with 0 fails, so "0" and "05" are rejected and
            // "50" passes.
            return !input.startsWith("0") || input.startsWith("0.");
        }

        return true;
    }

    /**
     * 将十六进制字符转换为半字节
     *
     * @param bdcbytes
     * @return
     */
    private static byte hexCharToNibble(byte bdcbytes) {
        byte nibble = 0;

        // Maps '0'-'9' to 0-9 and 'A'-'F' or 'a'-'f' to 10-15; any other byte falls through to the
        // same subtraction as a digit, e.g. '=' gives 13, so bad input raises no error.
        if (bdcbytes >= '0' && bdcbytes <= '9') {
            nibble = (byte) (bdcbytes - '0');

        } else if (bdcbytes >= 'A' && bdcbytes <= 'F') {
            nibble = (byte) (bdcbytes - 'A' + 10);

        } else if (bdcbytes >= 'a' && bdcbytes <= 'f') {
            nibble = (byte) (bdcbytes - 'a' + 10);

        } else {
            nibble = (byte) (bdcbytes - '0');
        }

        return nibble;
    }

    /**
     * 将BDC码字节数组打包
     *
     * @param src
     * @return
     */
    public static byte[] packBcd(byte[] src) {
        int len = src.length;
        // Two source characters per output byte, rounded up: 3 characters give 2 bytes.
        byte bcd[] = new byte[len % 2 == 1 ? (len + 1) / 2 : len / 2];
        int srcI = 0;

        for (int i = 0; i < (len + 1) / 2; i++) {
            bcd[i] = hexCharToNibble(src[srcI++]);

            // An odd-length input runs out on the last byte, which gets a zero low nibble: "123"
            // packs to {0x12, 0x30}.
            if (srcI >= len) {
                bcd[i] = (byte) (((bcd[i] & 0x0f) << 4) + 0);
            } else {
                bcd[i] = (byte) (((bcd[i] & 0x0f) << 4) + hexCharToNibble(src[srcI++]));
            }
        }

        return bcd;
    }

    /**
     * 格式化为12位数字字符串
     *
     * @param d
     * @return
     */
    public static String formatAmountPadded(double d) {
        // Zero-padded to twelve integer digits with no decimals, so 123 becomes "000000000123"; a
        // fraction is rounded half-even, and a value with more than twelve integer digits prints
        // longer.
        return new DecimalFormat("000000000000").format(d);
    }

    public static String normalizePan(String pan) {
        // Null or empty input gives null; shorter input is left-padded with zeros, e.g. "1234"
        // becomes twelve zeros then "1234"; longer input keeps only its last 16 characters.
        if (isEmpty(pan)) return null;
        if (pan.length() < 16) {
            int delta = 16 - pan.length();
            for (int i = 0; i < delta; i++) {
                pan = "0" + pan;
            }
        } else if (pan.length() > 16) {
            pan = pan.substring(pan.length() - 16, pan.length());
        }
        return pan;
    }

    /**
     * Looks up the stored string for merchantNo and splits it on '&' into name, remark, terminal
     * number and batch number, in that order; returns null when the query finds nothing.
     */
    public static MerchantInfo loadCardRecord(String merchantNo, Context context) {
        MerchantInfo merChantInfo = new MerchantInfo();
        CardDatabase.initialize(context);
        CardDatabase.getInstance().openDatabase();
        try {
            String info = CardDatabase.queryMerchant(merchantNo);
            if (info == null) {
                Log.e("test-读不到数据库", "________");
                merChantInfo = null;
            } else {
                // The stored value needs at least four '&'-separated parts or the indexing throws;
                // the finally block still closes the database in that case.
                String[] object = info.split("&");
                merChantInfo.setMerchantName(object[0]);
                merChantInfo.setRemark(object[1]);
                merChantInfo.setTerminalNo(object[2]);
                merChantInfo.setBatchNo(object[3]);
                merChantInfo.setMerchantNo(merchantNo);
            }
        } finally {
            CardDatabase.getInstance().closeDatabase();
        }
        return merChantInfo;
    }

    /**
     * Reads fields 4, 11, 37, 38 and 60 of the response and stores one trade row; a missing 37, 38
     * or 60 falls back to a fixed string, while fields 4 and 11 are used as get returns them.
     */
    public static void saveCardRecord(PayResponse response_sett, Context context){
        Log.e("test-凭证号记录到机器",response_sett.getFields().get(11));
        String pan = response_sett.getFields().get(4);
        String stan = response_sett.getFields().get(11);
        String authCode = response_sett.getFields().containsKey(38) ? response_sett.getFields().get(38) : "000000";
        // Keeps characters 2 through 7 of field 60, so that field needs at least 8 characters.
        String batchNo = response_sett.getFields().containsKey(60) ? response_sett.getFields().get(60).substring(2, 8) : "000000";
        String refCode = response_sett.getFields().containsKey(37) ? response_sett.getFields().get(37) : "303030303030303030303030";

        CardDatabase.initialize(context);
        CardDatabase.getInstance().openDatabase();
        // Argument order is stan, field 4, auth code, batch number, reference code, matching
        // insertTradeRecord's parameters.
        CardDatabase.insertTradeRecord(stan, pan, authCode, batchNo, refCode);
        CardDatabase.getInstance().closeDatabase();
    }
}
