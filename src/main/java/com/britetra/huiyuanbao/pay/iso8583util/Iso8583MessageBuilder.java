/*
 * Builds ISO 8583 request byte arrays. Each public method fills a fresh list of IsoField objects
 * in ascending field order, encoding values with PayUtil.packBcd, raw getBytes or
 * IsoMessageUtil.buildField, then passes the list to IsoMessageUtil.buildMessage. Every method
 * except buildNetworkMessage first passes the finished list to IsoMessageUtil.buildMac with the
 * Pinpad and appends the result as field 64, so the MAC covers only fields added before that call.
 * The methods share the static formatters and merchantNo, and buildDatedRequest also writes its
 * field 12 string into lastDateTime. The logging loops print each field in hex; the four card-data
 * builders skip the numbers isCardholderField reports.
 */
package com.britetra.huiyuanbao.pay.iso8583util;

import android.util.Log;

import com.britetra.huiyuanbao.pay.print.PayUtil;
import com.landicorp.android.eptapi.pinpad.Pinpad;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Iso8583MessageBuilder {

    /**
     * Receives the field 12 string on every buildDatedRequest call, replacing the previous one;
     * being static, it is shared by all callers of the class.
     */
    private static String lastDateTime;
    private static DecimalFormat amountFormat = new DecimalFormat(
            "");
    /**
     * Pads the card sequence number to at least four digits before BCD packing, so 1 becomes
     * "0001", while larger values such as 12345 keep all five digits.
     */
    private static DecimalFormat countFormat = new DecimalFormat(
            "0000");
    /**
     * Formats the date for field 11 in every builder and for field 12 in buildDatedRequest; one
     * static instance serves all calls.
     */
    private static SimpleDateFormat timeFormat = new SimpleDateFormat(
            "");
    private static SimpleDateFormat compactDateFormat = new SimpleDateFormat(
            "");
    /**
     * Used as an address argument to buildMac and buildMessage by the builders that take no sender
     * or receiver id. Nothing in this class assigns it after initialisation.
     */
    private static String merchantNo = "";

    /**
     * 组装3、11、41、42域并附加64域MAC
     */
    public static byte[] buildSimpleRequest(
            Pinpad pinpad,
            String terminalNo,
            String operatorNo) {
        Log.e("", terminalNo);
        Date now = new Date();
        // Fields are added in ascending number order, and the MAC call below receives exactly this
        // list, so a field inserted after that call would not be covered by the MAC.
        List<IsoField> fields = new ArrayList();
        //3域默认编码
        IsoField field = new IsoField(3);
        field.setValue(PayUtil.packBcd("".getBytes()));
        fields.add(field);
        //11域:时间
        field = new IsoField(11);
        // Field 11 is derived from the current time rather than from a stored counter, so two
        // calls whose times format identically produce the same value.
        field.setValue(PayUtil.packBcd(timeFormat.format(now).getBytes()));
        fields.add(field);
        //41域：终端号
        field = new IsoField(41);
        // The terminal number is copied as raw bytes in the platform default charset, with no
        // padding or length check here, so the caller must supply it at its final width.
        field.setValue(terminalNo.getBytes());
        fields.add(field);
        //42域：商户号
        field = new IsoField(42);
        field.setValue(operatorNo.getBytes());
        fields.add(field);
        //64 域：mac
        byte[] macBytes = IsoMessageUtil.buildMac(pinpad, "", merchantNo, fields);
        field = new IsoField(64);
        field.setValue(macBytes);
        fields.add(field);
        for (IsoField isoField : fields) {
            Log.e("" + isoField.getFieldNumber(), PayUtil.bytesToHex(isoField.getValue()));
        }
        // The same merchantNo is given here as to buildMac, so message addressing and MAC input
        // agree.
        return IsoMessageUtil.buildMessage(merchantNo, "", fields);
    }

    /**
     * 组装3、11、41、42、62域并附加64域MAC
     */
    public static byte[] buildRequestWithField62(
            Pinpad pinpad,
            String terminalNo,
            String operatorNo,
            String field62Leader,
            String field62Invoice) {
        Log.e("", terminalNo);
        Date now = new Date();
        List<IsoField> fields = new ArrayList();
        //3域默认编码
        IsoField field = new IsoField(3);
        field.setValue(PayUtil.packBcd("".getBytes()));
        fields.add(field);
        //11域:时间
        field = new IsoField(11);
        field.setValue(PayUtil.packBcd(timeFormat.format(now).getBytes()));
        fields.add(field);
        //41域：终端号
        field = new IsoField(41);
        field.setValue(terminalNo.getBytes());
        fields.add(field);
        //42域：商户号
        field = new IsoField(42);
        field.setValue(operatorNo.getBytes());
        fields.add(field);
        //62域
        field = new IsoField(62);
        // Leader and invoice are concatenated in that order: "AB" and "123" give "AB123". A null
        // argument contributes the text "null" by Java string concatenation.
        String data = field62Leader + field62Invoice;
        // The length passed is the character count of the joined text, 5 for "AB123", with the
        // same first argument of 3 that fields 60 to 63 use elsewhere.
        field.setValue(IsoMessageUtil.buildField(3, data.length(), ISODataType.ASCII, data));
        fields.add(field);
        //64 域：mac
        byte[] macBytes = IsoMessageUtil.buildMac(pinpad, "", merchantNo, fields);
        field = new IsoField(64);
        field.setValue(macBytes);
        fields.add(field);
        for (IsoField isoField : fields) {
            Log.e("" + isoField.getFieldNumber(), PayUtil.bytesToHex(isoField.getValue()));
        }
        return IsoMessageUtil.buildMessage(merchantNo, "", fields);
    }

    /**
     * 组装含卡数据的交易报文，22域由读卡方式和是否有密码决定
     */
    public static byte[] buildFullRequest(Pinpad pinpad,
                                    String cardNo, String amount, String senderId, String receiverId, String merchantId,
                                    String terminalId, String track2, String track3, String pinBlock, String expiryDate,
                                    String cardSequence, String field61Head, String field61Body, String field61Tail,
                                    boolean manual, boolean hasPassword, boolean field60) {
        List<IsoField> fields = new ArrayList();
        //2域：卡号
        IsoField field;
        // Field 2 is sent only for a non-empty card number. Its length argument is the digit
        // count, 16 for a 16-digit card, with a first argument of 2 as for field 35.
        if (!PayUtil.isEmpty(cardNo)) {
            field = new IsoField(2);
            field.setValue(IsoMessageUtil.buildField(2, cardNo.length(), ISODataType.BCD, cardNo));
            fields.add(field);
        }
        //3域：交易处理码
        field = new IsoField(3);
        field.setValue(PayUtil.packBcd("".getBytes()));
        fields.add(field);
        //4域：交易金额
        field = new IsoField(4);
        // The amount is packed exactly as supplied, so the caller must pass the digit string
        // already in its final width.
        field.setValue(PayUtil.packBcd(
                amount.getBytes()));
        fields.add(field);
        //11域:交易流水号
        field = new IsoField(11);
        field.setValue(PayUtil.packBcd(timeFormat.format(new Date()).getBytes()));
        fields.add(field);
        //14域：卡有效期
        if (!PayUtil.isEmpty(expiryDate)) {
            // Only the first four characters are kept, so "250612" becomes "2506"; strings of four
            // or fewer characters go through unchanged.
            String expiry = expiryDate.length() > 4 ? expiryDate.substring(0, 4) : expiryDate;
            field = new IsoField(14);
            field.setValue(PayUtil.packBcd(expiry.getBytes()));
            fields.add(field);
        }
        //22域：服务点输入码
        field = new IsoField(22);
        // manual picks the outer branch and hasPassword the inner one, so each of the four
        // combinations of the two flags selects its own entry-mode code.
        String entryMode = manual ? hasPassword ? "" : "" : hasPassword ? "" : "";
        field.setValue(PayUtil.packBcd(entryMode.getBytes()));
        fields.add(field);
        //23域：卡序列号
        if (!PayUtil.isEmpty(cardSequence)) {
            field = new IsoField(23);
            // Integer.parseInt throws NumberFormatException for a non-numeric sequence, which
            // aborts the whole build. Leading zeros are dropped and then restored by countFormat,
            // so "01" becomes "0001".
            int flowNumber = Integer.parseInt(cardSequence);
            byte[] flowNumberBytes = countFormat.format(flowNumber).getBytes();
            field.setValue(PayUtil.packBcd(flowNumberBytes));
            fields.add(field);
        }
        //25域：服务点条件码
        field = new IsoField(25);
        field.setValue(PayUtil.packBcd(
                "".getBytes()));
        fields.add(field);
        //26域：服务点PIN获取码
        if (hasPassword) {
            field = new IsoField(26);
            field.setValue(PayUtil.packBcd("".getBytes()));
            fields.add(field);
        }
        //35域：二磁道数据
        if (!PayUtil.isEmpty(track2)) {
            field = new IsoField(35);
            int length = track2.length();
            // The length argument is capped at 37, the ISO 8583 maximum for track 2 data, while
            // the whole string is still passed: a 40-character track yields length 37.
            field.setValue(IsoMessageUtil.buildField(2, length > 37 ? 37 : length, ISODataType.BCD, track2));
            fields.add(field);
        }
        // 36域：三磁道
        if (!PayUtil.isEmpty(track3)) {
            field = new IsoField(36);
            // Track 3 gets a first argument of 3 and its full length, with no cap.
            field.setValue(IsoMessageUtil.buildField(3, track3.length(), ISODataType.BCD, track3));
            fields.add(field);
        }
        //41域：终端号
        field = new IsoField(41);
        field.setValue(terminalId.getBytes());
        fields.add(field);
        //42域：商户号
        field = new IsoField(42);
        field.setValue(merchantId.getBytes());
        fields.add(field);
        //49域：交易货币码
        field = new IsoField(49);
        field.setValue("".getBytes());
        fields.add(field);
        //52域：个人识别码
        if (hasPassword) {
            field = new IsoField(52);
            // pinBlock must be non-null whenever hasPassword is true, because getBytes is called
            // on it directly.
            field.setValue(PayUtil.packBcd(pinBlock.getBytes()));
            fields.add(field);
        }
        //60域：自定义域
        String field60Data = (field60 ? "" : "") + "";
        field = new IsoField(60);
        field.setValue(IsoMessageUtil.buildField(
                3,
                field60Data.length(),
                ISODataType.BCD,
                field60Data));
        fields.add(field);
        //61域：前两段都不为空时才拼入
        String leadingField;
        // Head and body are used only as a pair: if either is empty, a fixed prefix plus the tail
        // is sent instead. A null tail appends the text "null" in either branch.
        if (!PayUtil.isEmpty(field61Head) && !PayUtil.isEmpty(field61Body)) {
            leadingField = field61Head + field61Body + field61Tail;
        } else {
            leadingField = "" + field61Tail;
        }
        field = new IsoField(61);
        field.setValue(IsoMessageUtil.buildField(3, leadingField.length(), ISODataType.ASCII, leadingField));
        fields.add(field);
        //62域：终端号原文
        if (field60) {
            field = new IsoField(62);
            // When field60 is true, field 62 repeats the terminal id as ASCII, with its character
            // count as the length.
            field.setValue(IsoMessageUtil.buildField(3, terminalId.length(), ISODataType.ASCII, terminalId));
            fields.add(field);
        }
        //63域
        field = new IsoField(63);
        field.setValue(IsoMessageUtil.buildField(
                3,
                "".length(),
                ISODataType.ASCII,
                ""));
        fields.add(field);
        //64 域：mac
        byte[] macBytes = IsoMessageUtil.buildMac(pinpad, senderId, receiverId, fields);
        field = new IsoField(64);
        field.setValue(macBytes);
        fields.add(field);
        // The card number, expiry, track, PIN block and IC data fields are left out of the log;
        // all other fields are printed in hex.
        for (IsoField isoField : fields) {
            if (isCardholderField(isoField.getFieldNumber())) {
                continue;
            }
            Log.e("" + isoField.getFieldNumber(), PayUtil.bytesToHex(isoField.getValue()));
        }
        return IsoMessageUtil.buildMessage(receiverId, senderId, fields);
    }

    /**
     * 组装含卡数据的交易报文，11域取自传入时间，12域取当前时间
     */
    public static byte[] buildDatedRequest(Pinpad pinpad,
                                    String cardNo, String amount, String senderId, String receiverId, String merchantId,
                                    String terminalId, String localDate, String track2, String track3, String pinBlock,
                                    String expiryDate, String cardSequence, String icData, boolean manual,
                                    boolean hasPassword, Date now, String invoice) {
        List<IsoField> fields = new ArrayList();
        //2域：卡号
        IsoField field;
        if (!PayUtil.isEmpty(cardNo)) {
            field = new IsoField(2);
            field.setValue(IsoMessageUtil.buildField(2, cardNo.length(), ISODataType.BCD, cardNo));
            fields.add(field);
        }
        //3域：交易处理码
        field = new IsoField(3);
        field.setValue(PayUtil.packBcd("".getBytes()));
        fields.add(field);
        //4域：交易金额
        field = new IsoField(4);
        field.setValue(PayUtil.packBcd(
                amount.getBytes()));
        fields.add(field);
        //11域:交易流水号
        field = new IsoField(11);
        // Field 11 comes from the caller's Date, so rebuilding with the same Date reproduces it.
        field.setValue(PayUtil.packBcd(timeFormat.format(now).getBytes()));
        fields.add(field);
        //12域：本地时间
        field = new IsoField(12);
        // Field 12 uses the moment of building, not the now parameter, and its string also
        // replaces the static lastDateTime.
        lastDateTime = timeFormat.format(new Date());
        field.setValue(PayUtil.packBcd(lastDateTime.getBytes()));
        fields.add(field);
        //13域：本地日期，非必选
        if (!PayUtil.isEmpty(localDate)) {
            field = new IsoField(13);
            field.setValue(PayUtil.packBcd(localDate.getBytes()));
            fields.add(field);
        }
        //14域：卡有效期
        if (!PayUtil.isEmpty(expiryDate)) {
            String expiry = expiryDate.length() > 4 ? expiryDate.substring(0, 4) : expiryDate;
            field = new IsoField(14);
            field.setValue(PayUtil.packBcd(expiry.getBytes()));
            fields.add(field);
        }
        //22域：服务点输入码
        field = new IsoField(22);
        Log.e("", "" + hasPassword);
        String entryMode = manual ? hasPassword ? "" : "" : hasPassword ? "" : "";
        field.setValue(PayUtil.packBcd(entryMode.getBytes()));
        fields.add(field);
        //23域：卡序列号
        if (!PayUtil.isEmpty(cardSequence)) {
            field = new IsoField(23);
            int flowNumber = Integer.parseInt(cardSequence);
            byte[] flowNumberBytes = countFormat.format(flowNumber).getBytes();
            field.setValue(PayUtil.packBcd(flowNumberBytes));
            fields.add(field);
        }
        //25域：服务点条件码
        field = new IsoField(25);
        field.setValue(PayUtil.packBcd(
                "".getBytes()));
        fields.add(field);
        //26域：服务点PIN获取码
        if (hasPassword) {
            field = new IsoField(26);
            field.setValue(PayUtil.packBcd("".getBytes()));
            fields.add(field);
        }
        //35域：二磁道数据
        if (!PayUtil.isEmpty(track2)) {
            field = new IsoField(35);
            int length = track2.length();
            field.setValue(IsoMessageUtil.buildField(2, length > 37 ? 37 : length, ISODataType.BCD, track2));
            fields.add(field);
        }
        //36域：三磁道数据
        if (!PayUtil.isEmpty(track3)) {
            field = new IsoField(36);
            field.setValue(IsoMessageUtil.buildField(3, track3.length(), ISODataType.BCD, track3));
            fields.add(field);
        }
        //41域：终端号
        field = new IsoField(41);
        field.setValue(terminalId.getBytes());
        fields.add(field);
        //42域：商户号
        field = new IsoField(42);
        field.setValue(merchantId.getBytes());
        fields.add(field);
        //49域：货币代码
        field = new IsoField(49);
        field.setValue("".getBytes());
        fields.add(field);
        //52域：个人识别码
        if (!PayUtil.isEmpty(pinBlock)) {
            field = new IsoField(52);
            field.setValue(PayUtil.packBcd(pinBlock.getBytes()));
            fields.add(field);
        }
        //53域：安全控制信息
        field = new IsoField(53);
        // Field 53 is sent on every call of this method, with or without a PIN block.
        field.setValue(PayUtil.packBcd("".getBytes()));
        fields.add(field);
        //55域：IC卡数据，长度按字节计
        if (!PayUtil.isEmpty(icData)) {
            field = new IsoField(55);
            // icData is a hex string, so the length passed is its byte count: 20 characters give
            // 10. Integer division drops an odd trailing character, so 21 also gives 10.
            field.setValue(IsoMessageUtil.buildField(3, icData.length() / 2, ISODataType.BCD, icData));
            fields.add(field);
        }
        //60域：自定义域
        field = new IsoField(60);
        field.setValue(IsoMessageUtil.buildField(
                3,
                "".length(),
                ISODataType.BCD,
                ""));
        fields.add(field);
        //61域
        field = new IsoField(61);
        // invoice must be non-null; it is sent as ASCII, with its character count as the length.
        field.setValue(IsoMessageUtil.buildField(3, invoice.length(), ISODataType.ASCII, invoice));
        fields.add(field);
        Log.e("", String.valueOf(pinpad.f()));

        // The MAC here covers every field up to 61, including field 13 and field 55 when they are
        // present.
        byte[] macBytes = IsoMessageUtil.buildMac(pinpad, senderId, receiverId, fields);
        field = new IsoField(64);
        field.setValue(macBytes);
        fields.add(field);
        for (IsoField isoField : fields) {
            if (isCardholderField(isoField.getFieldNumber())) {
                continue;
            }
            Log.e("" + isoField.getFieldNumber(), PayUtil.bytesToHex(isoField.getValue()));
        }
        return IsoMessageUtil.buildMessage(receiverId, senderId, fields);
    }

    /**
     * 组装不含金额的卡交易报文，52域总是带上
     */
    public static byte[] buildShortRequest(
        Pinpad pinpad,
        String cardNo, String senderId, String receiverId, String merchantId, String terminalId,
        String localDate, String track2, String track3, String pinBlock, String expiryDate,
        String cardSequence, String icData, boolean manual, boolean hasPassword) {
        Log.e("", "");
        // This method builds no amount field; the message runs from field 2 or 3 through field 60,
        // followed by the MAC.
        List<IsoField> fields = new ArrayList();
        //2域：卡号
        IsoField field;
        if (!PayUtil.isEmpty(cardNo)) {
            field = new IsoField(2);
            field.setValue(IsoMessageUtil.buildField(2, cardNo.length(), ISODataType.BCD, cardNo));
            fields.add(field);
        }
        //3域：交易处理码
        field = new IsoField(3);
        field.setValue(PayUtil.packBcd("".getBytes()));
        fields.add(field);
        //11域:交易流水号
        field = new IsoField(11);
        field.setValue(PayUtil.packBcd(timeFormat.format(new Date()).getBytes()));
        fields.add(field);
        //22域：服务点输入码
        field = new IsoField(22);
        String entryMode = manual ? hasPassword ? "" : "" : hasPassword ? "" : "";
        field.setValue(PayUtil.packBcd(entryMode.getBytes()));
        fields.add(field);
        //23域：卡序列号
        if (!PayUtil.isEmpty(cardSequence)) {
            field = new IsoField(23);
            int flowNumber = Integer.parseInt(cardSequence);
            byte[] flowNumberBytes = countFormat.format(flowNumber).getBytes();
            field.setValue(PayUtil.packBcd(flowNumberBytes));
            fields.add(field);
        }
        //25域：服务点条件码
        field = new IsoField(25);
        field.setValue(PayUtil.packBcd(
                "".getBytes()));
        fields.add(field);
        //26域：服务点PIN获取码
        if (hasPassword) {
            field = new IsoField(26);
            field.setValue(PayUtil.packBcd("".getBytes()));
            fields.add(field);
        }
        //35域：二磁道数据
        if (!PayUtil.isEmpty(track2)) {
            field = new IsoField(35);
            int length = track2.length();
            field.setValue(IsoMessageUtil.buildField(2, length > 37 ? 37 : length, ISODataType.BCD, track2));
            fields.add(field);
        }
        //36域：三磁道数据
        if (!PayUtil.isEmpty(track3)) {
            field = new IsoField(36);
            field.setValue(IsoMessageUtil.buildField(3, track3.length(), ISODataType.BCD, track3));
            fields.add(field);
        }
        //41域：终端号
        field = new IsoField(41);
        field.setValue(terminalId.getBytes());
        fields.add(field);
        //42域：商户号
        field = new IsoField(42);
        field.setValue(merchantId.getBytes());
        fields.add(field);
        //49域：货币代码
        field = new IsoField(49);
        field.setValue("".getBytes());
        fields.add(field);
        //52域：个人识别码
        field = new IsoField(52);
        field.setValue(PayUtil.packBcd(pinBlock.getBytes()));
        fields.add(field);
        //53域：安全控制信息
        field = new IsoField(53);
        field.setValue(PayUtil.packBcd("".getBytes()));
        fields.add(field);
        //55域：IC卡数据，长度按字节计
        if (!PayUtil.isEmpty(icData)) {
            field = new IsoField(55);
            field.setValue(IsoMessageUtil.buildField(3, icData.length() / 2, ISODataType.BCD, icData));
            fields.add(field);
        }
        //60域：自定义域
        field = new IsoField(60);
        field.setValue(IsoMessageUtil.buildField(
                3,
                "".length(),
                ISODataType.BCD,
                ""));
        fields.add(field);
        // The MAC input ends at field 60, because no field 61 to 63 is built here.
        byte[] macBytes = IsoMessageUtil.buildMac(pinpad, senderId, receiverId, fields);
        field = new IsoField(64);
        field.setValue(macBytes);
        fields.add(field);
        for (IsoField isoField : fields) {
            if (isCardholderField(isoField.getFieldNumber())) {
                continue;
            }
            Log.e("" + isoField.getFieldNumber(), PayUtil.bytesToHex(isoField.getValue()));
        }
        return IsoMessageUtil.buildMessage(receiverId, senderId, fields);
    }

    /**
     * 组装含62域的卡交易报文，手输或有密码时带52、53域
     */
    public static byte[] buildTransferRequest(
        Pinpad pinpad,
        String senderId,
        String receiverId,
        String cardNo,
        String amount,
        Date now,
        String expiryDate,
        boolean manual,
        boolean hasPassword,
        String cardSequence, String track2,
        String track3, String field62Invoice, String reserved,
        String terminalId, String merchantId, String pinBlock,
        String field62Leader, String reservedExtra) {
        List<IsoField> fields = new ArrayList();
        //2域：卡号
        IsoField field;
        if (!PayUtil.isEmpty(cardNo)) {
            field = new IsoField(2);
            field.setValue(IsoMessageUtil.buildField(2, cardNo.length(), ISODataType.BCD, cardNo));
            fields.add(field);
        }
        //3域：交易处理码
        field = new IsoField(3);
        field.setValue(PayUtil.packBcd("".getBytes()));
        fields.add(field);
        //4域：交易金额
        field = new IsoField(4);
        field.setValue(PayUtil.packBcd(amount.getBytes()));
        fields.add(field);
        //11域:交易流水号
        field = new IsoField(11);
        // Field 11 comes from the caller's Date, as in buildDatedRequest.
        field.setValue(PayUtil.packBcd(timeFormat.format(now).getBytes()));
        fields.add(field);
        //14域：卡有效期
        if (!PayUtil.isEmpty(expiryDate)) {
            String expiry = expiryDate.length() > 4 ? expiryDate.substring(0, 4) : expiryDate;
            field = new IsoField(14);
            field.setValue(PayUtil.packBcd(expiry.getBytes()));
            fields.add(field);
        }
        //22域：服务点输入码
        field = new IsoField(22);
        String entryMode = manual ? hasPassword ? "" : "" : hasPassword ? "" : "";
        field.setValue(PayUtil.packBcd(entryMode.getBytes()));
        fields.add(field);
        //23域：卡序列号
        if (!PayUtil.isEmpty(cardSequence)) {
            field = new IsoField(23);
            int flowNumber = Integer.parseInt(cardSequence);
            byte[] flowNumberBytes = countFormat.format(flowNumber).getBytes();
            field.setValue(PayUtil.packBcd(flowNumberBytes));
            fields.add(field);
        }
        //25域：服务点条件码
        field = new IsoField(25);
        field.setValue(PayUtil.packBcd(
                "".getBytes()));
        fields.add(field);
        //26域：服务点PIN获取码
        if (hasPassword) {
            field = new IsoField(26);
            field.setValue(PayUtil.packBcd("".getBytes()));
            fields.add(field);
        }
        //35域：二磁道数据
        if (!PayUtil.isEmpty(track2)) {
            field = new IsoField(35);
            int length = track2.length();
            field.setValue(IsoMessageUtil.buildField(2,
                    length > 37 ? 37 : length,
                    ISODataType.BCD,
                    track2));
            fields.add(field);
        }
        //36域：三磁道数据
        if (!PayUtil.isEmpty(track3)) {
            field = new IsoField(36);
            field.setValue(IsoMessageUtil.buildField(3,
                    track3.length(),
                    ISODataType.BCD,
                    track3));
            fields.add(field);
        }
        //41域：终端号
        field = new IsoField(41);
        field.setValue(terminalId.getBytes());
        fields.add(field);
        //42域：商户号
        field = new IsoField(42);
        field.setValue(merchantId.getBytes());
        fields.add(field);
        //49域：货币代码
        field = new IsoField(49);
        field.setValue("".getBytes());
        fields.add(field);
        //52域：个人识别码
        if (manual | hasPassword) {
            field = new IsoField(52);
            field.setValue(PayUtil.packBcd(pinBlock.getBytes()));
            fields.add(field);
        }
        //53：安全控制信息
        if (manual | hasPassword) {
            field = new IsoField(53);
            field.setValue(PayUtil.packBcd("".getBytes()));
            fields.add(field);
        }

        //60域：自定义域
        field = new IsoField(60);
        field.setValue(IsoMessageUtil.buildField(
                3,
                "".length(),
                ISODataType.BCD,
                ""));
        fields.add(field);
        //62域
        String field62Data = field62Leader + field62Invoice;
        field = new IsoField(62);
        field.setValue(IsoMessageUtil.buildField(3, field62Data.length(), ISODataType.ASCII, field62Data));
        fields.add(field);
        //64 域：mac
        byte[] macBytes = IsoMessageUtil.buildMac(pinpad, senderId, receiverId, fields);
        field = new IsoField(64);
        field.setValue(macBytes);
        fields.add(field);
        for (IsoField isoField : fields) {
            if (isCardholderField(isoField.getFieldNumber())) {
                continue;
            }
            Log.e("" + isoField.getFieldNumber(), PayUtil.bytesToHex(isoField.getValue()));
        }
        return IsoMessageUtil.buildMessage(receiverId, senderId, fields);
    }

    /**
     * 组装不带MAC的报文（11、41、42、60、63域）
     */
    public static byte[] buildNetworkMessage(String terminalNo, String operatorNo) {
        // No Pinpad is taken and no field 64 is built; the message ends at field 63.
        List<IsoField> fields = new ArrayList();
        //11域:交易流水号
        IsoField field = new IsoField(11);
        field.setValue(PayUtil.packBcd(timeFormat.format(new Date()).getBytes()));
        fields.add(field);
        //41域：终端号
        field = new IsoField(41);
        field.setValue(terminalNo.getBytes());
        fields.add(field);
        //42域：商户号
        field = new IsoField(42);
        field.setValue(operatorNo.getBytes());
        fields.add(field);
        //60域：自定义域
        field = new IsoField(60);
        field.setValue(IsoMessageUtil.buildField(
                3,
                "".length(),
                ISODataType.BCD,
                ""));
        fields.add(field);
        //63域
        field = new IsoField(63);
        field.setValue(IsoMessageUtil.buildField(
                3,
                "".length(),
                ISODataType.ASCII,
                ""));
        fields.add(field);
        // Addressed with the static merchantNo, like the other builders that take no sender or
        // receiver id.
        return IsoMessageUtil.buildMessage(merchantNo, "", fields);
    }

    /**
     * 卡号、有效期、磁道、密码及IC卡数据域不写入日志
     */
    private static boolean isCardholderField(int fieldNumber) {
        // Any field number not listed returns false, so its value is printed by the logging loops.
        switch (fieldNumber) {
            case 2:
            case 14:
            case 35:
            case 36:
            case 52:
            case 55:
                return true;
            default:
                return false;
        }
    }

}
