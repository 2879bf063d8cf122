/*
 * Builds request byte arrays for a card sale and for an echo message from lists of IsoField
 * entries in the ISO 8583 style. For a sale, buildAuthorizationMessage encodes each field in
 * ascending number order and runs the card number and track data through
 * Iso8583Packer.encryptTrack on the PIN pad device. It then computes a MAC over those fields,
 * appends the MAC as field 64, and has Iso8583Packer.buildMessageWithHeader assemble the result.
 * Every call shares the static formatters: formatTime locks on timeFormat, and each sale
 * overwrites transmissionTime. The echo message carries no card data and no MAC.
 */
package com.youzan.pay.channel_sdk._8583;

import com.unionpay.cloudpos.pinpad.PINPadDevice;
import com.youzan.pay.channel_sdk.bean.GetCardType;
import com.youzan.pay.channel_sdk.util.HexUtil;
import com.youzan.pay.channel_sdk.util.Logger2;
import com.youzan.pay.channel_sdk.util.StringUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * PoS交易所需要的所有报文封装
 */
public class PosMessageBuilder {

    private static DecimalFormat twoDigitFormat = new DecimalFormat("00");
    private static DecimalFormat fourDigitFormat = new DecimalFormat("0000");
    /**
     * One formatter is shared by all callers; because SimpleDateFormat keeps mutable state,
     * formatTime locks on it.
     */
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("HHmmss");
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
    /**
     * Class-wide value that each authorization build replaces with its field 12 time, so it holds
     * the most recent message's value across all threads.
     */
    private static String transmissionTime;

    /**
     * buildAuthorizationMessage's terminalId parameter hides this field; the echo header passes
     * the same digits as a literal.
     */
    private static String terminalId = "6005060000";

    /**
     * Returns a six-digit HHmmss string, e.g. 14:30:05 gives "143005". Holding the lock keeps two
     * threads from using the formatter at the same moment.
     */
    private static String formatTime(Date d) {
        synchronized (timeFormat) {
            return timeFormat.format(d);
        }
    }

    /**
     * The sale as PosPaymentThread sends it: mti and header stand where buildAuthorizationMessage takes its MAC key
     * id and terminal id; entryMode is the GetCardType name, conditionCode "06" when a PIN was
     * captured, operatorNo the store number. Field 11 is the time of sending.
     */
    public static byte[] build(PINPadDevice device, String pan, String amount, String mti, String header,
                               String merchantId, String termNo, String track2, String track3, String pinBlock,
                               String expireDate, String cardSeqNo, String icData, String entryMode,
                               String conditionCode, String batchNo, String traceNo, String transactionId,
                               String operatorNo) {
        // Passes null as localDate, so field 13 is left out, and false as isAuth, so field 22
        // depends on the card type. merchantId ends up in field 42 and termNo in field 41.
        // GetCardType.valueOf throws IllegalArgumentException for an unknown name and
        // NullPointerException for null.
        return buildAuthorizationMessage(device, pan, amount, mti, header, merchantId, termNo, null, track2, track3,
                pinBlock, expireDate, cardSeqNo, icData, false, "06".equals(conditionCode), new Date(), operatorNo,
                GetCardType.valueOf(entryMode));
    }

    /**
     * amount, posCodeNumber, posSerialNumber and storeNo must be non-null. getCardType must also
     * be non-null when isAuth is false. Card number, local date, expiry, card sequence, tracks,
     * PIN block and field55 are optional and skipped when null or empty. The list order must stay
     * as built: the MAC is computed over every field added before field 64.
     */
    public static byte[] buildAuthorizationMessage(PINPadDevice device, String pan, String amount,
                                                   String macKeyId,
                                                   String terminalId,
                                                   String posSerialNumber,
                                                   String posCodeNumber,
                                                   String localDate,
                                                   String track2,
                                                   String track3,
                                                   String pinBlock,
                                                   String expiry,
                                                   String cardSequence,
                                                   String field55,
                                                   boolean isAuth,
                                                   boolean needpin,
                                                   Date date,
                                                   String storeNo,
                                                   GetCardType getCardType) {
        ArrayList<IsoField> isoFields = new ArrayList<>();

        if (!HexUtil.isNullOrEmpty(pan)) {
            IsoField isoField2 = new IsoField(2);
            // The character count is the length argument, so a 16-digit card number passes 16.
            byte[] field2 = Iso8583Packer.encodeField(2, pan.length(), ISODataType.BCD, pan);
            field2 = Iso8583Packer.encryptTrack(device, field2, 2);
            isoField2.setValue(field2);
            isoFields.add(isoField2);
        }

        IsoField isoField3 = new IsoField(3);
        // Fixed processing code for every message this method builds.
        isoField3.setValue(HexUtil.asciiToBcd("400000".getBytes()));
        isoFields.add(isoField3);

        IsoField isoField4 = new IsoField(4);
        // The amount is converted exactly as given, with no padding or formatting here, so the
        // caller supplies the complete digit string.
        isoField4.setValue(HexUtil.asciiToBcd(amount.getBytes()));
        isoFields.add(isoField4);

        IsoField isoField11 = new IsoField(11);
        isoField11.setValue(HexUtil.asciiToBcd(formatTime(date).getBytes()));
        isoFields.add(isoField11);

        IsoField isoField12 = new IsoField(12);
        // Uses a fresh Date rather than the date argument, so field 12 can differ from field 11
        // when the caller passes an earlier time.
        String time12 = formatTime(new Date());
        transmissionTime = time12;
        isoField12.setValue(HexUtil.asciiToBcd(time12.getBytes()));
        isoFields.add(isoField12);

        if (!HexUtil.isNullOrEmpty(localDate)) {
            IsoField isoField13 = new IsoField(13);
            isoField13.setValue(HexUtil.asciiToBcd(localDate.getBytes()));
            isoFields.add(isoField13);
        }

        if (!HexUtil.isNullOrEmpty(expiry)) {
            // Only the first four characters are sent; a six-character value loses its last two.
            if (expiry.length() > 4) {
                expiry = expiry.substring(0, 4);
            }
            IsoField isoField23 = new IsoField(14);
            isoField23.setValue(HexUtil.asciiToBcd(expiry.getBytes()));
            isoFields.add(isoField23);
        }

        IsoField isoField22 = new IsoField(22);
        String section22;
        Logger2.debug("test-输密码2",needpin+"");

        // Four-way choice. When isAuth is set, needpin picks "0210" or "0220". Otherwise contactIC
        // picks "0510" or "0520", and every other card type picks "0710" or "0720". For example, a
        // non-auth contactIC sale with a PIN gets "0510". getCardType is read only on the non-auth
        // path.
        if (isAuth) {
            if(needpin){
                section22 = "0210";
            }else {
                section22 = "0220";
            }
        } else { //交易
            if (getCardType.equals(GetCardType.contactIC)) {
                if (needpin) {
                    section22 = "0510";
                } else {
                    section22 = "0520";
                }
            } else {
                if (needpin) {
                    section22 = "0710";
                } else {
                    section22 = "0720";
                }
            }
        }

        isoField22.setValue(HexUtil.asciiToBcd(section22.getBytes()));
        isoFields.add(isoField22);

        if (!HexUtil.isNullOrEmpty(cardSequence)) {
            IsoField isoField23 = new IsoField(23);
            // Parsed and reprinted with four digits: "1" becomes "0001" and "023" becomes "0023".
            // Text that isn't numeric throws NumberFormatException, and values above 9999 print
            // all their digits.
            int panSequence = Integer.parseInt(cardSequence);
            isoField23.setValue(HexUtil.asciiToBcd(fourDigitFormat.format(panSequence).getBytes()));
            isoFields.add(isoField23);
        }

        IsoField isoField25 = new IsoField(25);
        isoField25.setValue(HexUtil.asciiToBcd("00".getBytes()));
        isoFields.add(isoField25);

        // Present only when a PIN was captured, so field 26 and field 53's first value follow the
        // same flag.
        if (needpin) {
            IsoField isoField26 = new IsoField(26);
            isoField26.setValue(HexUtil.asciiToBcd("06".getBytes()));
            isoFields.add(isoField26);
        }
        if (!HexUtil.isNullOrEmpty(track2)) {
            IsoField isoField35 = new IsoField(35);
            int track2Length = track2.length();
            // The length argument is capped at 37, so a 40-character track passes 37 and a
            // 20-character one passes 20. The whole string is still handed over as the value.
            byte[] field35 = Iso8583Packer.encodeField(2, track2Length > 37 ? 37 : track2Length, ISODataType.BCD, track2);
            field35 = Iso8583Packer.encryptTrack(device, field35, 2);
            isoField35.setValue(field35);
            isoFields.add(isoField35);
        }
        if (!HexUtil.isNullOrEmpty(track3)) {
            IsoField isoField36 = new IsoField(36);
            byte[] field36 = Iso8583Packer.encodeField(3, track3.length(), ISODataType.BCD, track3);
            field36 = Iso8583Packer.encryptTrack(device, field36, 3);
            isoField36.setValue(field36);
            isoFields.add(isoField36);
        }
        IsoField isoField41 = new IsoField(41);
        // posCodeNumber goes into field 41 and posSerialNumber into field 42. Together, in the
        // order serial then code, they also form the last argument of the final assembly.
        isoField41.setValue(posCodeNumber.getBytes());
        isoFields.add(isoField41);

        IsoField isoField42 = new IsoField(42);
        isoField42.setValue(posSerialNumber.getBytes());
        isoFields.add(isoField42);

        IsoField isoField46 = new IsoField(46);
        // The fixed prefix is followed by the store number's length as three digits, the store
        // number itself and "#". A store number "S12" adds "003S12#". A null storeNo throws
        // NullPointerException.
        String Field46 = "0A" + StringUtils.padRight("002571", 20) + "440200000001";
        DecimalFormat decimalFormat = new DecimalFormat("000");
        Field46 += decimalFormat.format(storeNo.length()) + storeNo + "#";

        byte[] f46 = Iso8583Packer.encodeField(3, Field46.length(), ISODataType.ASCII, Field46);
        isoField46.setValue(f46);
        Logger2.info("demo-pos","field:46"+":"+HexUtil.bytesToHex(isoField46.getValue()));

        isoFields.add(isoField46);

        IsoField isoField49 = new IsoField(49);
        // Literal ASCII bytes, not passed through asciiToBcd like the numeric fields above.
        isoField49.setValue("156".getBytes());
        isoFields.add(isoField49);

        // Left out when empty or when it is sixteen zeros, so a block of all zeros never reaches
        // field 52.
        if (!HexUtil.isNullOrEmpty(pinBlock) && !pinBlock.equals("0000000000000000")) {
            IsoField isoField52 = new IsoField(52);
            isoField52.setValue(HexUtil.asciiToBcd(pinBlock.getBytes()));
            isoFields.add(isoField52);
        }

        IsoField isoField53 = new IsoField(53);
        // The constant depends only on needpin, not on whether field 52 was actually added.
        if (needpin) {
            isoField53.setValue(HexUtil.asciiToBcd("2600000000000000".getBytes()));
        } else {
            isoField53.setValue(HexUtil.asciiToBcd("0610000000000000".getBytes()));
        }
        isoFields.add(isoField53);

        if (!HexUtil.isNullOrEmpty(field55)) {
            IsoField isoField55 = new IsoField(55);
            // The length argument is half the character count, so a 300-character string passes
            // 150.
            byte[] field55byte = Iso8583Packer.encodeField(3, field55.length()/2, ISODataType.BCD, field55);
            isoField55.setValue(field55byte);
            isoFields.add(isoField55);
        }

        IsoField isoField60 = new IsoField(60);
        // The constant has 19 characters, so 19 is the length argument.
        byte[] f60 = Iso8583Packer.encodeField(3, "2200000000060000000".length(), ISODataType.BCD, "2200000000060000000");
        isoField60.setValue(f60);
        isoFields.add(isoField60);

        //mac区域
        byte[] mac = Iso8583Packer.buildMessageWithMacShort(device, macKeyId, terminalId, isoFields);

        IsoField isoField64 = new IsoField(64);
        isoField64.setValue(mac);
        isoFields.add(isoField64);
        for (IsoField isoField : isoFields) {
            // card and PIN data stay out of the log, only the length is written
            Logger2.debug("" + isoField.getFieldNumber(), "length:" + (isoField.getValue() == null ? 0 : isoField.getValue().length));
        }

        // The last argument joins posSerialNumber and posCodeNumber directly, e.g. "M001" and
        // "T01" give "M001T01".
        return Iso8583Packer.buildMessageWithHeader(terminalId, macKeyId, isoFields, posSerialNumber + posCodeNumber);
    }


    /**
     * Sends fields 11, 41, 42, 60 and 63 with no MAC and no card data. tid fills field 41 and is
     * appended after posSerialNumber in the header argument.
     */
    public static byte[] buildEchoMessage(String tid, String posSerialNumber) {
        ArrayList<IsoField> isoFields = new ArrayList<>();

        IsoField isoField11 = new IsoField(11);
        isoField11.setValue(HexUtil.asciiToBcd(formatTime(new Date()).getBytes()));
        isoFields.add(isoField11);

        IsoField isoField41 = new IsoField(41);
        isoField41.setValue(tid.getBytes());
        isoFields.add(isoField41);

        IsoField isoField42 = new IsoField(42);
        isoField42.setValue(posSerialNumber.getBytes());
        isoFields.add(isoField42);

        IsoField isoField60 = new IsoField(60);
        byte[] f60 = Iso8583Packer.encodeField(3, "00004763003".length(), ISODataType.BCD, "00004763003");
        isoField60.setValue(f60);
        isoFields.add(isoField60);

        IsoField isoField63 = new IsoField(63);
        // The value "01 " is three characters including the trailing space, so 3 is the length
        // argument.
        byte[] f63 = Iso8583Packer.encodeField(3, "01 ".length(), ISODataType.ASCII, "01 ");
        isoField63.setValue(f63);
        isoFields.add(isoField63);

        return Iso8583Packer.buildMessageWithHeader("6005060000", "0800", isoFields, posSerialNumber + tid);
    }

}
