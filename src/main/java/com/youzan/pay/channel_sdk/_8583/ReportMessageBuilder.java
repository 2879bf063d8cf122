/*
 * Builds request byte arrays in the ISO 8583 style for a text report, a card payment and a
 * sign-on, each from a list of IsoField entries in ascending field order. Report and payment
 * messages get a MAC from Iso8583Packer.buildMessageWithMac, which is appended as field 64 before
 * Iso8583Packer.buildMessage assembles the bytes. The sign-on has no MAC. The static terminalId
 * serves as the header for report and sign-on messages, while payment uses the caller's value. All
 * methods share the static formatters, and each payment overwrites transmissionTime.
 */
package com.youzan.pay.channel_sdk._8583;

import com.unionpay.cloudpos.pinpad.PINPadDevice;
import com.youzan.pay.channel_sdk.bean.GetCardType;
import com.youzan.pay.channel_sdk.util.HexUtil;
import com.youzan.pay.channel_sdk.util.Logger2;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * PoS交易所需要的所有报文封装
 */
public class ReportMessageBuilder {

    private static DecimalFormat twoDigitFormat = new DecimalFormat("00");
    private static DecimalFormat fourDigitFormat = new DecimalFormat("0000");
    /**
     * Shared by every method here, which format with it directly.
     */
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("HHmmss");
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
    /**
     * Replaced by each payment build with its field 12 time and read by nothing in this class.
     */
    private static String transmissionTime;

    /**
     * Header for report and sign-on messages; buildPaymentMessage's terminalId parameter hides it.
     */
    private static String terminalId = "6000000000600000000000";

    /**
     * The sale as PosPaymentThread sends it: mti and header stand where buildPaymentMessage takes its MAC key
     * id and terminal id; entryMode is the GetCardType name, conditionCode "06" when a PIN was
     * captured, operatorNo the store number. Field 11 is the time of sending.
     */
    public static byte[] build(PINPadDevice device, String pan, String amount, String mti, String header,
                               String merchantId, String termNo, String track2, String track3, String pinBlock,
                               String expireDate, String cardSeqNo, String icData, String entryMode,
                               String conditionCode, String batchNo, String traceNo, String transactionId,
                               String operatorNo) {
        // Same mapping as PosMessageBuilder.build: field 13 is left out, field 22 follows the card
        // type, merchantId lands in field 42 and termNo in field 41. An unknown or null entryMode
        // throws from GetCardType.valueOf.
        return buildPaymentMessage(device, pan, amount, mti, header, merchantId, termNo, null, track2, track3,
                pinBlock, expireDate, cardSeqNo, icData, false, "06".equals(conditionCode), new Date(), operatorNo,
                GetCardType.valueOf(entryMode));
    }

    /**
     * Sends fields 3, 11, 41, 42 and 62, then the MAC as field 64, under the static terminalId and
     * "0200". tid, posSerialNumber and reportText must be non-null. The PIN pad device is used
     * only for the MAC.
     */
    public static byte[] buildReportMessage(PINPadDevice device, String tid, String posSerialNumber, String reportText) {
        Logger2.debug("Test-报文终端号", tid);
        Date date = new Date();
        ArrayList<IsoField> isoFields = new ArrayList<>();
        IsoField isoField3 = new IsoField(3);
        isoField3.setValue(HexUtil.asciiToBcd("390000".getBytes()));
        isoFields.add(isoField3);

        IsoField isoField11 = new IsoField(11);
        // HHmmss of the moment this method began, e.g. 09:05:07 gives "090507".
        isoField11.setValue(HexUtil.asciiToBcd(timeFormat.format(date).getBytes()));
        isoFields.add(isoField11);

        IsoField isoField41 = new IsoField(41);
        isoField41.setValue(tid.getBytes());
        isoFields.add(isoField41);

        IsoField isoField42 = new IsoField(42);
        isoField42.setValue(posSerialNumber.getBytes());
        isoFields.add(isoField42);

        IsoField isoField62 = new IsoField(62);
        // reportText is ASCII-encoded with its character count as the length.
        isoField62.setValue(Iso8583Packer.encodeField(3, reportText.length(), ISODataType.ASCII, reportText));
        isoFields.add(isoField62);

        //mac区域
        byte[] mac = Iso8583Packer.buildMessageWithMac(device, "0200" ,terminalId, isoFields);
        IsoField isoField64 = new IsoField(64);
        isoField64.setValue(mac);
        isoFields.add(isoField64);

        // Unlike the payment build, this loop writes every field's full hex value, the MAC
        // included.
        for (IsoField isoField : isoFields) {
            Logger2.debug("" + isoField.getFieldNumber(), HexUtil.bytesToHex(isoField.getValue()));
        }
        return Iso8583Packer.buildMessage(terminalId, "0200", isoFields);
    }

    /**
     * Builds the same sale fields as PosMessageBuilder.buildAuthorizationMessage, with these
     * differences: card number and tracks are stored as encodeField returns them, there is no
     * field 46, field 61 carries storeNo, and field 53's PIN constant and field 60 differ.
     * Assembly goes through buildMessage with no serial-and-code argument. The terminalId
     * parameter hides the static field. amount, posCodeNumber, posSerialNumber, storeNo and, when
     * isAuth is false, getCardType must be non-null.
     */
    public static byte[] buildPaymentMessage(PINPadDevice device, String pan, String amount,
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
            // The length argument is the digit count, e.g. 19 for a 19-digit number.
            byte[] field2 = Iso8583Packer.encodeField(2, pan.length(), ISODataType.BCD, pan);
            isoField2.setValue(field2);
            isoFields.add(isoField2);
        }

        IsoField isoField3 = new IsoField(3);
        isoField3.setValue(HexUtil.asciiToBcd("000000".getBytes()));
        isoFields.add(isoField3);

        IsoField isoField4 = new IsoField(4);
        isoField4.setValue(HexUtil.asciiToBcd(amount.getBytes()));
        isoFields.add(isoField4);

        IsoField isoField11 = new IsoField(11);
        isoField11.setValue(HexUtil.asciiToBcd(timeFormat.format(date).getBytes()));
        isoFields.add(isoField11);

        IsoField isoField12 = new IsoField(12);
        // Taken from a new Date, not the date argument, and kept in the static transmissionTime
        // until the next payment build.
        transmissionTime = timeFormat.format(new Date());
        isoField12.setValue(HexUtil.asciiToBcd(transmissionTime.getBytes()));
        isoFields.add(isoField12);

        if (!HexUtil.isNullOrEmpty(localDate)) {
            IsoField isoField13 = new IsoField(13);
            isoField13.setValue(HexUtil.asciiToBcd(localDate.getBytes()));
            isoFields.add(isoField13);
        }

        if (!HexUtil.isNullOrEmpty(expiry)) {
            // Cut to the first four characters before encoding; the result goes out as field 14.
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

        // Chosen by isAuth first, then by contactIC versus any other card type, and finally by
        // needpin. For example, a non-auth sale of another card type without a PIN gets "0720".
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
            // Padded to four digits, so "7" sends "0007". Text that isn't numeric throws
            // NumberFormatException.
            int panSequence = Integer.parseInt(cardSequence);
            isoField23.setValue(HexUtil.asciiToBcd(fourDigitFormat.format(panSequence).getBytes()));
            isoFields.add(isoField23);
        }

        IsoField isoField25 = new IsoField(25);
        isoField25.setValue(HexUtil.asciiToBcd("00".getBytes()));
        isoFields.add(isoField25);

        if (needpin) {
            IsoField isoField26 = new IsoField(26);
            isoField26.setValue(HexUtil.asciiToBcd("06".getBytes()));
            isoFields.add(isoField26);
        }
        if (!HexUtil.isNullOrEmpty(track2)) {
            IsoField isoField35 = new IsoField(35);
            int track2Length = track2.length();
            // The length argument is at most 37, while the full track2 string is still passed as
            // the value.
            byte[] field35 = Iso8583Packer.encodeField(2, track2Length > 37 ? 37 : track2Length, ISODataType.BCD, track2);
            isoField35.setValue(field35);
            isoFields.add(isoField35);
        }
        if (!HexUtil.isNullOrEmpty(track3)) {
            IsoField isoField36 = new IsoField(36);
            byte[] field36 = Iso8583Packer.encodeField(3, track3.length(), ISODataType.BCD, track3);
            isoField36.setValue(field36);
            isoFields.add(isoField36);
        }
        IsoField isoField41 = new IsoField(41);
        isoField41.setValue(posCodeNumber.getBytes());
        isoFields.add(isoField41);

        IsoField isoField42 = new IsoField(42);
        isoField42.setValue(posSerialNumber.getBytes());
        isoFields.add(isoField42);

        IsoField isoField49 = new IsoField(49);
        isoField49.setValue("156".getBytes());
        isoFields.add(isoField49);

        // Skipped when empty or sixteen zeros.
        if (!HexUtil.isNullOrEmpty(pinBlock) && !pinBlock.equals("0000000000000000")) {
            IsoField isoField52 = new IsoField(52);
            isoField52.setValue(HexUtil.asciiToBcd(pinBlock.getBytes()));
            isoFields.add(isoField52);
        }

        IsoField isoField53 = new IsoField(53);
        // Only needpin decides between the two constants.
        if (needpin) {
            isoField53.setValue(HexUtil.asciiToBcd("2610000000000000".getBytes()));
        } else {
            isoField53.setValue(HexUtil.asciiToBcd("0610000000000000".getBytes()));
        }
        isoFields.add(isoField53);

        if (!HexUtil.isNullOrEmpty(field55)) {
            IsoField isoField55 = new IsoField(55);
            // Half the string length is passed, so 64 characters give 32.
            byte[] field55byte = Iso8583Packer.encodeField(3, field55.length()/2, ISODataType.BCD, field55);
            isoField55.setValue(field55byte);
            isoFields.add(isoField55);
        }

        IsoField isoField60 = new IsoField(60);
        // The 11-character constant passes 11 as its length.
        byte[] f60 = Iso8583Packer.encodeField(3, "22000001000".length(), ISODataType.BCD, "22000001000");
        isoField60.setValue(f60);
        isoFields.add(isoField60);

        IsoField isoField61 = new IsoField(61);
        // The store number goes out as ASCII with its character count as the length; a null
        // storeNo throws NullPointerException.
        byte[] f61 = Iso8583Packer.encodeField(3, storeNo.length(), ISODataType.ASCII, storeNo);
        isoField61.setValue(f61);
        isoFields.add(isoField61);

        //mac区域
        byte[] mac = Iso8583Packer.buildMessageWithMac(device, macKeyId , terminalId, isoFields);

        IsoField isoField64 = new IsoField(64);
        isoField64.setValue(mac);
        isoFields.add(isoField64);
        for (IsoField isoField : isoFields) {
            // card and PIN data stay out of the log, only the length is written
            Logger2.debug("" + isoField.getFieldNumber(), "length:" + (isoField.getValue() == null ? 0 : isoField.getValue().length));
        }

        // Uses the caller's terminalId and macKeyId, not the static header.
        return Iso8583Packer.buildMessage(terminalId, macKeyId, isoFields);
    }


    /**
     * Sends fields 11, 41, 42, 60 and 63 with no MAC under the static terminalId and "0880". tid
     * and posSerialNumber must be non-null.
     */
    public static byte[] buildSignOnMessage(String tid, String posSerialNumber) {
        ArrayList<IsoField> isoFields = new ArrayList<>();

        IsoField isoField11 = new IsoField(11);
        isoField11.setValue(HexUtil.asciiToBcd(timeFormat.format(new Date()).getBytes()));
        isoFields.add(isoField11);

        IsoField isoField41 = new IsoField(41);
        isoField41.setValue(tid.getBytes());
        isoFields.add(isoField41);

        IsoField isoField42 = new IsoField(42);
        isoField42.setValue(posSerialNumber.getBytes());
        isoFields.add(isoField42);

        IsoField isoField60 = new IsoField(60);
        byte[] f60 = Iso8583Packer.encodeField(3, "00000001003".length(), ISODataType.BCD, "00000001003");
        isoField60.setValue(f60);
        isoFields.add(isoField60);

        IsoField isoField63 = new IsoField(63);
        // The three-character ASCII value passes 3 as its length.
        byte[] f63 = Iso8583Packer.encodeField(3, "123".length(), ISODataType.ASCII, "123");
        isoField63.setValue(f63);
        isoFields.add(isoField63);

        return Iso8583Packer.buildMessage(terminalId, "0880", isoFields);
    }
}
