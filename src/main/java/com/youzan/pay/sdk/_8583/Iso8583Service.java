/*
 * Builds, sends and parses ISO 8583 messages over TCP for three operations: sign-on, payment and
 * reversal. Each operation reads values from a request map, checks the fixed-length ones, and
 * wraps each value as an ISO8583Field. For payment and reversal, it then adds a MAC as field 64.
 * buildMessage sorts the fields, builds the bitmap and prepends a 2-byte length. sendAndReceive
 * opens one socket per call and returns the length-prefixed reply, which MessageParser turns into
 * a map. pay calls signIn on retry codes, and calls reverse on code K3 or on any failure after the
 * message is built; signIn and pay report errors as a SWIPE_ERROR_MESSAGE entry instead of
 * throwing.
 */
package com.youzan.pay.sdk._8583;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.unionpay.cloudpos.impl.card.HEX;
import com.youzan.pay.sdk.PosLog;
import com.youzan.pay.sdk.cache.ReversalCache;
import com.youzan.pay.sdk.device2.CryptoHandler;
import com.youzan.pay.sdk.util.ByteUtil;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class Iso8583Service {
    /**
     * The constructor shown assigns both fields, so these initial values are replaced for every
     * instance it creates.
     */
    private String host = "203.0.113.10";
    private int port = 10021;

    /**
     * A single formatter shared by all instances; signIn uses its six-digit output as field 11, so
     * 14:05:09 gives "140509".
     */
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HHmmss");

    /**
     * reverse returns true only when the reply's STATUES_CODE is in this list.
     */
    public static List<String> approvedCodes = Arrays.asList("00", "12", "25");
    /**
     * When the payment reply carries one of these codes, pay runs signIn again; K3 also starts a
     * reversal.
     */
    public static List<String> retryCodes = Arrays.asList("A0", "K3");

    /**
     * The MTIs are four-digit strings that buildMessage packs with toBcd; computeMac is passed the
     * same MTI as the message it signs.
     */
    public static String signOnMti = "0800";
    public static String financialMti = "0200";
    public static String reversalMti = "0400";

    /**
     * No validation is done here; every sendAndReceive call connects to this host and port.
     */
    public Iso8583Service(String host, int port) {
        this.host = host;
        this.port = port;
    }

    //检查字段长度
    private void checkFieldLength(int fieldNo, String value, int length) throws Exception {
        // A null value fails as well as a wrong length; the thrown Exception reaches the caller's
        // outer catch and becomes its error result.
        if (value == null || value.length() != length)
            throw new Exception("ISO8583域 【" + fieldNo + "】的值长度应为 " + length + " ,当前值：" + value);
    }

    //计算mac
    private byte[] computeMac(String tpdu, String mti, List<ISO8583Field> fields, CryptoHandler crypto) throws Exception {
        // An empty field 64 is added so the bitmap used as MAC input already has bit 64 set, while
        // adding no data bytes.
        ISO8583Field mac = new ISO8583Field(64, new byte[0]);
        fields.add(mac);

        // Bitmap and area code are passed as null, so the MAC input holds only the MTI, the field
        // bitmap and the field data.
        byte[] data = buildMessage(tpdu, mti, null, null, fields);
        // The first 7 bytes (the 2-byte length and the encoded TPDU) are skipped, and the rest is
        // zero-padded up to a multiple of 8; 45 remaining bytes give 45 % 8 = 5, so 3 zero bytes
        // are added for a 48-byte block.
        byte[] macBlock = new byte[data.length - 7 + (((data.length - 7) % 8) == 0 ? 0 : (8 - ((data.length - 7) % 8)))];
        System.arraycopy(data, 7, macBlock, 0, data.length - 7);

        byte[] v = crypto.calculateMac(macBlock);

        // The placeholder is taken out so the caller can add the real field 64; the caller's list
        // is still left sorted by buildMessage.
        fields.remove(mac);

        // Only the first 16 hex digits are kept, so the MAC field is always the first 8 bytes of
        // the crypto result.
        return HEX.hexToBytes(HEX.bytesToHex(v).substring(0, 16));
    }

    //构造8583报文
    public byte[] buildMessage(String tpdu, String mti, String bitmap, String areaCode, List<ISO8583Field> fields) {
        // Sorts the caller's list in place using ISO8583Field's natural order, which sets both the
        // write order and which element is last.
        Collections.sort(fields);

        int len = 0;

        byte[] tpduBuf = ISO8583.toBcd(tpdu);
        // The extra 2 bytes reserve room for the length prefix at the start of the buffer.
        len += tpduBuf.length + 2;

        byte[] bitmapBuf = new byte[0];
        // The optional bitmap and area code are written between the TPDU and the MTI when they are
        // given; computeMac passes null so both are left out of the MAC input.
        if (bitmap != null) {
            bitmapBuf = ISO8583.toBcd(bitmap);
            len += bitmapBuf.length;
        }

        byte[] areaBuf = new byte[0];
        if (areaCode != null) {
            areaBuf = ISO8583.toBytes(areaCode);
            len += areaBuf.length;
        }

        byte[] mtiBuf = ISO8583.toBcd(mti);
        len += mtiBuf.length;

        // The last field after sorting decides the size: 8 bytes unless its index exceeds 64, then
        // 16. An empty list makes get(-1) throw.
        byte[] bitmapFieldsBuf = new byte[fields.get(fields.size() - 1).getIndex() > 64 ? 16 : 8];
        for (int i = 0; i < fields.size(); i++) {
            len += fields.get(i).getData().length;

            // Field n sets bit n-1, counted from the high bit of byte 0; field 11 gives index 10,
            // byte 1, mask 0x80 >> 2 = 0x20, and field 64 gives byte 7, mask 0x01.
            int index = fields.get(i).getIndex() - 1;

            int offset = index / 8;
            bitmapFieldsBuf[offset] = (byte) ((0x80 >> (index % 8)) | bitmapFieldsBuf[offset]);
        }
        len += bitmapFieldsBuf.length;

        byte[] buf = new byte[len];
        // Big-endian length that excludes its own two bytes; len 300 stores 298, written as 0x01
        // 0x2A.
        buf[0] = (byte) ((len - 2) / 256);
        buf[1] = (byte) ((len - 2) % 256);

        int offset = 0;
        // Each offset += runs before its copy, so every segment starts right after the previous
        // one: TPDU at 2, then bitmap, area code, MTI and field bitmap.
        System.arraycopy(tpduBuf, 0, buf, offset += 2, tpduBuf.length);
        System.arraycopy(bitmapBuf, 0, buf, offset += tpduBuf.length, bitmapBuf.length);
        System.arraycopy(areaBuf, 0, buf, offset += bitmapBuf.length, areaBuf.length);
        System.arraycopy(mtiBuf, 0, buf, offset += areaBuf.length, mtiBuf.length);
        System.arraycopy(bitmapFieldsBuf, 0, buf, offset += mtiBuf.length, bitmapFieldsBuf.length);
        offset += bitmapFieldsBuf.length;

        // Field data is copied as-is, so any length prefix must already be part of getData().
        for (int i = 0; i < fields.size(); i++) {
            byte[] data = fields.get(i).getData();
            System.arraycopy(data, 0, buf, offset, data.length);
            offset += data.length;
        }

        return buf;
    }

    //发送报文并接收响应，此处记录通信日志
    private byte[] sendAndReceive(byte[] data, int timeout) throws Exception {
        byte[] ret;

        // A new connection is made for every request; timeout is in milliseconds and applies both
        // to the connect and to each read.
        Socket sock = null;
        DataInputStream is = null;
        DataOutputStream os = null;

        PosLog.debug("ISO8583Service", "请求报文:" + ByteUtil.toHexString(data));

        try {
            sock = new Socket();
            sock.connect(new InetSocketAddress(host, port), timeout);
            sock.setSoTimeout(timeout);

            is = new DataInputStream(sock.getInputStream());
            os = new DataOutputStream(sock.getOutputStream());

            // The request is written whole, including its own 2-byte length prefix from
            // buildMessage.
            os.write(data);
            os.flush();

            byte[] buf = new byte[2];
            // The 2-byte big-endian length prefix is read first, then exactly that many bytes
            // follow. The returned array keeps the prefix.
            int len = is.read(buf);
            // -1 means the peer closed the connection before sending any byte; the
            // RuntimeException passes up to the caller's catch.
            if (len == -1)
                throw new RuntimeException("服务器IP地址" + host + ":" + port + "报文异常，服务端未返回数据");
            // A read that returned only one byte is completed here, so both length bytes are
            // present before decoding.
            if (len < 2)
                is.readFully(buf, len, 2 - len);
            // Bytes 0x01 0x2A give bodyLen 298, so ret is 300 bytes long.
            int bodyLen = ((buf[0] & 0xff) << 8) | (buf[1] & 0xff);
            ret = new byte[bodyLen + 2];
            System.arraycopy(buf, 0, ret, 0, 2);
            // readFully blocks until all bodyLen bytes arrive, and throws if the stream ends or
            // the read times out first.
            is.readFully(ret, 2, bodyLen);

            PosLog.debug("ISO8583Service", "响应报文:" + ByteUtil.toHexString(ret));

        } finally {
            // Runs on success and on failure; on failure the exception propagates, so ret is never
            // returned unset.
            closeQuietly(is, os, sock);
        }
        return ret;
    }

    //用于关闭socket等的静默关闭方法
    private void closeQuietly(Closeable... closeables) {
        // Null entries are skipped and close failures are swallowed, so one failing close does not
        // stop the others.
        for (Closeable c : closeables) {
            try {
                if (c != null)
                    c.close();
            } catch (Exception e) {
            }
        }
    }

    //加密专用构建器，带参数：字段位置、长度位数、数据（无需指定数据格式）、加密实例
    private ISO8583Field buildEncryptedField(int index, ISO8583.LengthByte lengthByte, String value, CryptoHandler crypto) throws Exception {
        // The value is BCD-encoded with its own digit-count prefix and then encrypted; the outer
        // prefix counts the ciphertext bytes, whose size depends on the CryptoHandler.
        byte[] data = crypto.encrypt(encodeLengthPrefixed(lengthByte, ISO8583.DataType.BCD, value));
        return new ISO8583Field(index, concat(encodeLength(lengthByte, data.length), data));
    }

    //构建22域服务点输入方式码
    private String buildPosEntryCode(boolean hasPin, String cardType) {
        // SWIPE_CARD maps to 02 and IC_CARD to 05; any other or null type maps to 07. The PIN part
        // is 10 with a PIN and 20 without, so an IC card with a PIN gives "0510".
        String cardReadMode = "SWIPE_CARD".equals(cardType) ? "02" : ("IC_CARD".equals(cardType) ? "05" : "07");
        String pinMode = hasPin ? "10" : "20";
        return cardReadMode + pinMode;
    }

    //判断是否需要撤销，始终返回false
    private boolean isReversalRequired(HashMap<String, String> req) {
        return false;
    }

    //日志用的副本，去掉密码、磁道和卡号
    private HashMap<String, String> maskForLog(HashMap<String, String> req) {
        // The copy is shallow and the caller's map is not changed; a null map returns null.
        if (req == null)
            return null;
        HashMap<String, String> copy = new HashMap<>(req);
        copy.remove("PIN");
        copy.remove("TRACK2");
        copy.remove("TRACK3");
        copy.remove("CARD_NUMBER");
        return copy;
    }

    //签到
    public HashMap<String, String> signIn(HashMap<String, String> req) {
        HashMap<String, String> res;
        // The outer catch handles validation errors and a null req; the inner catch handles
        // communication and parsing errors. Each catch returns a map with only SWIPE_ERROR_MESSAGE
        // set.
        try {
            //stan,时间格式化为时分秒
            String stan = timeFormat.format(new Date());
            //获取41域填充的终端号
            String terminal = req.get("TERMINATE");
            checkFieldLength(41, terminal, 8);
            //获取42域填充的商户号
            String merchant = req.get("MERCHANT");
            checkFieldLength(42, merchant, 15);

            List<ISO8583Field> fields = new ArrayList<>();
            //填充11域stan
            fields.add(new ISO8583Field(11, ISO8583.toBcd(stan)));
            //填充41域终端号
            fields.add(new ISO8583Field(41, ISO8583.toBytes(terminal)));
            //填充42域商户号
            fields.add(new ISO8583Field(42, ISO8583.toBytes(merchant)));
            //填充60域
            fields.add(new ISO8583Field(60, this.encodeLengthPrefixed(ISO8583.LengthByte.L4, ISO8583.DataType.BCD, "00004763003")));
            //填充63域
            fields.add(new ISO8583Field(63, this.encodeLengthPrefixed(ISO8583.LengthByte.L4, ISO8583.DataType.ASCII, "01 ")));

            try {//构造报文
                // No MAC is added to sign-on. The area code is merchant plus terminal, 15 + 8 = 23
                // characters written as bytes before the MTI.
                byte[] data = buildMessage("6005060000", signOnMti, "900200000000", merchant + terminal, fields);
                //发送并接收返回包
                byte[] ret = sendAndReceive(data, 30000);
                //解析返回包
                MessageParser parser = new MessageParser(ret);

                // The reply is returned exactly as MessageParser maps it; its status is not
                // checked here.
                res = parser.getFields();
            } catch (Exception e) {
                PosLog.error("ISO8583Service", "签到服务器通信发生错误", e);
                res = new HashMap<>();
                res.put("SWIPE_ERROR_MESSAGE", "签到服务器通信发生错误" + e.getMessage());
            }
        } catch (Exception e) {
            PosLog.error("ISO8583Service", "商户号和终端号格式不正确", e);
            res = new HashMap<>();
            res.put("SWIPE_ERROR_MESSAGE", "商户号和终端号格式不正确" + e.getMessage());
        }

        return res;
    }

    //用于pack的encode方法
    public byte[] encodeByType(ISO8583.DataType dataType, String data) {
        // Any other DataType returns null. Odd-length BCD input gets a trailing "0", so "123" is
        // encoded as "1230".
        byte[] buf = null;
        //需要长度是偶数！如果奇数长度就补0对齐
        if (dataType == ISO8583.DataType.BCD)
            buf = ISO8583.toBcd(data.length() % 2 == 0 ? data : data + "0");
        else if (dataType == ISO8583.DataType.ASCII)
            buf = ISO8583.toAscii(data);
        return buf;
    }

    //用于pack的encode方法
    public byte[] encodeLength(ISO8583.LengthByte lengthByte, int len) {
        // Any other LengthByte returns null, which makes a later concat throw.
        byte[] buf = null;
        //按长度类型格式化长度后转为BCD
        if (lengthByte == ISO8583.LengthByte.L2)
            buf = ISO8583.toBcd(ISO8583.l2Format.format(len));
        else if (lengthByte == ISO8583.LengthByte.L4)
            buf = ISO8583.toBcd(ISO8583.l4Format.format(len));
        return buf;
    }

    //用于pack的encode方法
    public byte[] encodeLengthPrefixed(ISO8583.LengthByte lengthByte, ISO8583.DataType dataType, String data) {
        //格式化数据内容
        byte[] buf = encodeByType(dataType, data);

        //返回封装后的数组
        return concat(encodeLength(lengthByte, data.length()), buf);
    }

    //拼接多个字节数组
    public byte[] concat(byte[]... arrays) {
        // The total size is summed first, so the result is allocated once; a null array throws
        // here.
        int len = 0;
        for (int i = 0; i < arrays.length; i++)
            len += arrays[i].length;

        byte[] ret = new byte[len];
        // offset moves past each array after it is copied, keeping the order of the arguments.
        for (int i = 0, offset = 0; i < arrays.length; offset += arrays[i].length, i++)
            System.arraycopy(arrays[i], 0, ret, offset, arrays[i].length);
        return ret;
    }

    //支付
    public HashMap<String, String> pay(HashMap<String, String> req, CryptoHandler crypto) {
        HashMap<String, String> res;

        List<ISO8583Field> fields = new ArrayList<>();

        try {
            //判断是否有密码，因为有的支付不需要密码
            boolean hasPin;
            String pin = req.get("PIN");
            // A PIN that is empty, null or sixteen zeros counts as no PIN; hasPin then decides
            // fields 22, 26, 52 and 53.
            if (!TextUtils.isEmpty(pin) && !"0000000000000000".equals(pin))
                hasPin = true;
            else
                hasPin = false;

            //获取卡类型：swipe刷卡
            String cardType = req.get("CARD_TYPE");
            //订单号，填入46域
            String requestId = req.get("ORDER_ID");

            //一堆字段获取
            //获取2域卡号
            String pan = req.get("CARD_NUMBER");
            //获取4域，金额是12位
            String transAmount = req.get("AMOUNT");
            // Each failed check throws to the outer catch, so nothing is sent and no reversal is
            // made.
            checkFieldLength(4, transAmount, 12);
            //获取11域字段
            String stan = req.get("TRADE_ID");
            checkFieldLength(11, stan, 6);
            //获取12域字段
            String localTime = req.get("TRADE_TIME");
            checkFieldLength(12, localTime, 6);
            //获取13域字段
            String localDate = req.get("TRADE_DATE");
            checkFieldLength(13, localDate, 4);
            //获取14域字段
            String expirationDate = req.get("EXPIRED_DATE");
            // A present EXPIRED_DATE must be 4 characters, but it is only written when it is
            // non-empty.
            if (expirationDate != null)
                checkFieldLength(14, expirationDate, 4);
            //获取22域，02刷卡 或者05IC卡 或者07其他
            String posEntryCode = buildPosEntryCode(hasPin, cardType);
            //获取23域卡序列号
            String cardSeqNo = req.get("CARD_SERIAL_NUMBER");
            //获取35域：二磁道数据
            String track2 = req.get("TRACK2");
            //获取36域 ：三磁道数据
            String track3 = req.get("TRACK3");
            //获取终端ID
            String terminal = req.get("TERMINATE");
            checkFieldLength(41, terminal, 8);
            //获取商户ID
            String merchant = req.get("MERCHANT");
            checkFieldLength(42, merchant, 15);
            //获取密码
            String pinBlock = req.get("PIN");
            //有密码和没密码的不一样！
            String additionalAmounts = hasPin ? "2600000000000000" : "0610000000000000";
            //获取IC_DATA卡数据
            String icData = req.get("IC_DATA");

            ISO8583Field bufferField;

            //当卡号不空
            if (!TextUtils.isEmpty(pan)) {
                //2域填充得到的卡号
                bufferField = buildEncryptedField(2, ISO8583.LengthByte.L2, pan, crypto);
                //将2域添加到整块数据报文队列中
                fields.add(bufferField);
            }
            //定义3域处理码400000
            bufferField = new ISO8583Field(3, ISO8583.toBcd("400000"));
            //将3域添加到整块数据报文队列中
            fields.add(bufferField);

            //定义4域的填充
            bufferField = new ISO8583Field(4, ISO8583.toBcd(transAmount));
            //整合至队列
            fields.add(bufferField);
            //定义11域stan
            bufferField = new ISO8583Field(11, ISO8583.toBcd(stan));
            //整合至队列
            fields.add(bufferField);
            //定义12域localTime
            bufferField = new ISO8583Field(12, ISO8583.toBcd(localTime));
            //整合至队列
            fields.add(bufferField);
            //定义13域localDate
            bufferField = new ISO8583Field(13, ISO8583.toBcd(localDate));
            //整合至队列
            fields.add(bufferField);
            //14域存在时才需要写入
            if (!TextUtils.isEmpty(expirationDate)) {
                //定义14域填充expirationDate
                bufferField = new ISO8583Field(14, ISO8583.toBcd(expirationDate));
                //整合至队列
                fields.add(bufferField);
            }
            //定义22域填充posEntryCode
            bufferField = new ISO8583Field(22, ISO8583.toBcd(posEntryCode));
            //整合至队列
            fields.add(bufferField);

            //有卡序列号时
            if (!TextUtils.isEmpty(cardSeqNo)) {
                //长度整理，数字格式化的方式
                cardSeqNo = ISO8583.l4Format.format(Integer.parseInt(cardSeqNo));
                //定义23域填充cardSeqNo
                bufferField = new ISO8583Field(23, ISO8583.toBcd(cardSeqNo));
                //整合至队列
                fields.add(bufferField);
            }
            //定义25域
            bufferField = new ISO8583Field(25, ISO8583.toBcd("00"));
            fields.add(bufferField);

            if (hasPin) {
                //有密码的情况下,定义26域，最大密码长度
                bufferField = new ISO8583Field(26, ISO8583.toBcd("06"));
                fields.add(bufferField);
            }

            //35、36域磁道数据需要加密
            bufferField = buildEncryptedField(35, ISO8583.LengthByte.L2, track2, crypto);
            fields.add(bufferField);
            if (!TextUtils.isEmpty(track3)) {
                bufferField = buildEncryptedField(36, ISO8583.LengthByte.L4, track3, crypto);
                fields.add(bufferField);
            }

            //定义41域终端号
            bufferField = new ISO8583Field(41, ISO8583.toBytes(terminal));
            fields.add(bufferField);
            //定义42域：商户号的处理
            bufferField = new ISO8583Field(42, ISO8583.toBytes(merchant));
            fields.add(bufferField);

            //定义46域的内容
            String additionalData = "0A002571              440200000001" + ISO8583.subFieldLengthFormat.format(requestId.length()) + requestId + "#";
            bufferField = new ISO8583Field(46, encodeLengthPrefixed(ISO8583.LengthByte.L4, ISO8583.DataType.ASCII, additionalData));
            fields.add(bufferField);

            //定义49域
            bufferField = new ISO8583Field(49, ISO8583.toBytes("156"));
            fields.add(bufferField);

            if (hasPin) {
                bufferField = new ISO8583Field(52, ISO8583.toBcd(pinBlock));
                fields.add(bufferField);
            }

            bufferField = new ISO8583Field(53, ISO8583.toBcd(additionalAmounts));
            fields.add(bufferField);

            if (!TextUtils.isEmpty(icData)) {
                // Unlike encodeLengthPrefixed, this prefix counts bytes: 300 hex characters of IC
                // data give a prefix of 150.
                bufferField = new ISO8583Field(55, concat(encodeLength(ISO8583.LengthByte.L4, icData.length() / 2), encodeByType(ISO8583.DataType.BCD, icData)));
                fields.add(bufferField);
            }

            bufferField = new ISO8583Field(60, encodeLengthPrefixed(ISO8583.LengthByte.L4, ISO8583.DataType.BCD, "2200000100060000000"));
            fields.add(bufferField);

            //64域MAC
            bufferField = new ISO8583Field(64, computeMac("6005060000", financialMti, fields, crypto));
            fields.add(bufferField);

            //组包
            byte[] data = buildMessage("6005060000", financialMti, "900200000000", merchant + terminal, fields);

            try {
                //发送数据包并接收验证数据包
                byte[] ret = sendAndReceive(data, 60000);
                //解析返回数据
                MessageParser parser = new MessageParser(ret);
                //填充返回map，是一个<key,value>封装
                res = parser.getFields();

                PosLog.warn("支付结果", new Gson().toJson(res));

                // signIn runs before reverse and its result is dropped; the payment reply itself
                // is still what pay returns.
                String respCode = res.get("STATUES_CODE");
                if (retryCodes.contains(respCode))
                    signIn(req);
                if ("K3".equals(respCode))
                    reverse(req, crypto);
            } catch (Exception e) {
                PosLog.log("ISO8583Service", maskForLog(req));
                PosLog.error("ISO8583Service", "支付服务器通信发生错误", e);
                // The outcome of the reversal is not used; the caller only gets the communication
                // error message.
                reverse(req, crypto);
                res = new HashMap<>();
                res.put("SWIPE_ERROR_MESSAGE", "支付服务器通信发生错误" + e.getMessage());
            }
        } catch (Exception e) {
            // Errors raised while building the message reach this catch and trigger no reversal.
            PosLog.log("ISO8583Service", maskForLog(req));
            PosLog.error("ISO8583Service", "支付数据组装发生错误", e);
            res = new HashMap<>();
            res.put("SWIPE_ERROR_MESSAGE", "支付数据组装发生错误" + e.getMessage());
        }
        return res;
    }

    //消费冲正
    public boolean reverse(HashMap<String, String> req, CryptoHandler crypto) {
        // Without FUNC_CHONG_ZHENG set to TRUE (any case), no message is sent and false is
        // returned.
        if ("TRUE".equalsIgnoreCase(req.get("FUNC_CHONG_ZHENG"))) {
            try {
                PosLog.log("ISO8583Service", maskForLog(req));
                PosLog.warn("ISO8583Service", "发起冲正请求");
                // The request is cached before anything is sent, so it is kept even when building
                // or sending then fails.
                ReversalCache.save(req);

                List<ISO8583Field> fields = new ArrayList<>();

                ISO8583Field bufferField;

                String pin = req.get("PIN");
                boolean hasPin = !TextUtils.isEmpty(pin) && !"0000000000000000".equals(pin);

                String cardType = req.get("CARD_TYPE");

                String pan = req.get("CARD_NUMBER");
                String transAmount = req.get("AMOUNT");
                checkFieldLength(4, transAmount, 12);
                String stan = req.get("TRADE_ID");
                checkFieldLength(11, stan, 6);

                String expirationDate = req.get("EXPIRED_DATE");
                if (expirationDate != null)
                    checkFieldLength(14, expirationDate, 4);

                String posEntryCode = buildPosEntryCode(hasPin, cardType);
                String cardSeqNo = req.get("CARD_SERIAL_NUMBER");

                String terminal = req.get("TERMINATE");
                checkFieldLength(41, terminal, 8);
                String merchant = req.get("MERCHANT");
                checkFieldLength(42, merchant, 15);

                String icData = req.get("IC_DATA");

                if (!TextUtils.isEmpty(pan)) {
                    bufferField = buildEncryptedField(2, ISO8583.LengthByte.L2, pan, crypto);
                    fields.add(bufferField);
                }

                // The reversal uses processing code 000000 instead of 400000 and has no fields 12,
                // 13, 26, 35, 36, 46, 52 or 53.
                bufferField = new ISO8583Field(3, ISO8583.toBcd("000000"));
                fields.add(bufferField);

                bufferField = new ISO8583Field(4, ISO8583.toBcd(transAmount));
                fields.add(bufferField);

                bufferField = new ISO8583Field(11, ISO8583.toBcd(stan));
                fields.add(bufferField);

                if (!TextUtils.isEmpty(expirationDate)) {
                    bufferField = new ISO8583Field(14, ISO8583.toBcd(expirationDate));
                    fields.add(bufferField);
                }

                bufferField = new ISO8583Field(22, ISO8583.toBcd(posEntryCode));
                fields.add(bufferField);

                if (!TextUtils.isEmpty(cardSeqNo)) {
                    cardSeqNo = ISO8583.l4Format.format(Integer.parseInt(cardSeqNo));

                    bufferField = new ISO8583Field(23, ISO8583.toBcd(cardSeqNo));
                    fields.add(bufferField);
                }

                bufferField = new ISO8583Field(25, ISO8583.toBcd("00"));
                fields.add(bufferField);

                bufferField = new ISO8583Field(39, ISO8583.toBytes("98"));
                fields.add(bufferField);

                bufferField = new ISO8583Field(41, ISO8583.toBytes(terminal));
                fields.add(bufferField);

                bufferField = new ISO8583Field(42, ISO8583.toBytes(merchant));
                fields.add(bufferField);

                bufferField = new ISO8583Field(49, ISO8583.toBytes("156"));
                fields.add(bufferField);

                if (!TextUtils.isEmpty(icData)) {
                    bufferField = new ISO8583Field(55, concat(encodeLength(ISO8583.LengthByte.L4, icData.length() / 2), encodeByType(ISO8583.DataType.BCD, icData)));
                    fields.add(bufferField);
                }

                bufferField = new ISO8583Field(60, encodeLengthPrefixed(ISO8583.LengthByte.L4, ISO8583.DataType.BCD, "2200000100060000000"));
                fields.add(bufferField);

                // As in pay, the MAC covers every field added above it and is added last.
                bufferField = new ISO8583Field(64, computeMac("6005060000", reversalMti, fields, crypto));
                fields.add(bufferField);

                // The host's answer counts as reversed when it is an approved code.
                byte[] ret = sendAndReceive(buildMessage("6005060000", reversalMti, "900200000000", merchant + terminal, fields), 60000);
                if (approvedCodes.contains(new MessageParser(ret).getFields().get("STATUES_CODE"))) {
                    return true;
                }

                // A reply whose code is not approved is logged, and the method ends with false.
                PosLog.log("ISO8583Service", maskForLog(req));
                PosLog.warn("ISO8583Service", "消费冲正失败");
                isReversalRequired(req);
            } catch (Exception e) {
                PosLog.log("ISO8583Service", maskForLog(req));
                PosLog.error("ISO8583Service", "消费冲正失败", e);
                isReversalRequired(req);
            }
        }
        // True only when the host confirmed the reversal.
        return false;
    }
}
