/*
 * Handles card payments by speaking ISO 8583 to the configured server through Iso8583Service,
 * while the PaymentDevice reads cards and holds keys. initDevice configures EMV, signs in,
 * extracts three keys from field 62 of the reply, loads them into the device's crypto handler and
 * then configures EMV again. pay checks the network and the printer and sends the payload together
 * with the crypto handler. On status "00" it builds a PayResult and a PrintInfo from the payload
 * and response fields, caching both the raw response and the print record.
 */
package com.youzan.pay.sdk.channel;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.unionpay.cloudpos.impl.card.HEX;
import com.youzan.pay.sdk.CashierSetting;
import com.youzan.pay.sdk.PosLog;
import com.youzan.pay.sdk._8583.ISO8583;
import com.youzan.pay.sdk._8583.Iso8583Service;
import com.youzan.pay.sdk.bean.PayResult;
import com.youzan.pay.sdk.bean.PrintInfo;
import com.youzan.pay.sdk.cache.PrintInfoCache;
import com.youzan.pay.sdk.cache.ResponseCache;
import com.youzan.pay.sdk.device2.PaymentDevice;
import com.youzan.pay.sdk.device.PrinterHelper;
import com.youzan.pay.sdk.util.HexFormatter;

import java.util.HashMap;

public class TlCardChannel extends BaseChannel {

    private final String successCode = "00";

    /**
     * Created once per channel from the settings' server host and port, and shared by initDevice
     * and pay.
     */
    private Iso8583Service isoClient;

    public TlCardChannel(final PaymentDevice gateway, CashierSetting setting) {
        super(gateway, setting);
        isoClient = new Iso8583Service(setting.serverHost, setting.serverPort);
    }


    private HashMap<String, String> mergeMaps(HashMap<String, String> left, HashMap<String, String> right) {
        // Copies right into left and returns left, so payload values overwrite the settings
        // entries on duplicate keys and the map from buildParams is changed in place.
        for (String key : right.keySet()) {
            left.put(key, right.get(key));
        }

        return left;
    }

    private HashMap<String, String> buildParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("MERCHANT", setting.merchantId);
        params.put("TERMINATE", setting.terminalId);
        // The reversal flag travels as the string "TRUE" or "FALSE".
        params.put("FUNC_CHONG_ZHENG", (setting.reversalEnabled ? "TRUE" : "FALSE"));
        return params;
    }

    @Override
    public boolean isSupported() {

        return false;

    }

    @Override
    public void startDevice(final Context context, HashMap<String, String> payload, Handler notifyHandler) {
        HashMap<String, String> paramsMap = buildParams();
        paramsMap = mergeMaps(paramsMap, payload);
        // Only a true return from startCardReading posts what 0; on false nothing is posted here.
        if (gateway.startCardReading(context, paramsMap, notifyHandler)) {
            postMessage(notifyHandler, 0, "device is open");
        }
    }

    @Override
    public boolean initDevice(Context context) {

        //初始化终端的IC卡信息
        gateway.configureEmv(context);

        HashMap<String, String> paramsMap = buildParams();
        HashMap<String, String> resultMap = isoClient.signIn(paramsMap);

        // A null reply, or any status other than "00", fails sign-in before any key is touched.
        if (resultMap == null || !successCode.equals(resultMap.get("STATUES_CODE"))) {
            return false;
        }

        String field62 = resultMap.get("62");

        // 126 is the least that works: after the 6-character prefix is dropped, 120 characters
        // remain for the three 40-character segments at 0–40, 40–80 and 80–120. Characters past
        // that point are ignored.
        if (TextUtils.isEmpty(field62) || field62.length() < 126) {
            return false;
        }

        //去掉前6位，其后每40位为一段密钥数据
        field62 = field62.substring(6, field62.length());

        String encryptedTelecomPin = field62.substring(0, 40);
        String encryptedMasterMac = field62.substring(40, 80);
        String encryptedWorkPin = field62.substring(80, 120);

        byte[] telecomKey = HEX.hexToBytes(encryptedTelecomPin.substring(0, 32));
        // Only the first 32 hex characters of the two PIN segments and the first 16 of the MAC
        // segment are used; the MAC part is written twice to fill 32 characters before conversion.
        byte[] macKey = ISO8583.keyToBytes(encryptedMasterMac.substring(0, 16) + encryptedMasterMac.substring(0, 16));
        byte[] workPinKey = ISO8583.hexToBytes(encryptedWorkPin.substring(0, 32));


        try {
            // A failure here logs the whole sign-in reply and returns false, skipping the second
            // EMV setup.
            gateway.createCryptoHandler(context).loadWorkKeys(telecomKey, macKey, workPinKey);
        } catch (Exception e) {
            PosLog.warn("TLChannel", new Gson().toJson(resultMap));
            PosLog.error("TLChannel", "工作密钥写入失败", e);
            return false;
        }

        //再次配置IC卡信息
        gateway.configureEmv(context);

        return true;
    }

    @Override
    public PayResult pay(
            Context context,
            HashMap<String, String> payload,
            Handler notifyHandler
    ) {
        PosLog.info("TLChannel 发起刷卡支付请求", String.valueOf(payload.get("ORDER_ID")));
        // Posted before any check, so the caller sees it even when pay fails at once.
        postMessage(notifyHandler, 11, "开始支付");

        PayResult payResult;

        if (!BaseChannel.isNetworkConnected(context)) {

            payResult = new PayResult();
            payResult.setSuccess(false);
            payResult.setMessage("无法连接网络");

            return payResult;
        }

        if (!PrinterHelper.isPrinterReady(context)) {
            payResult = new PayResult();
            payResult.setSuccess(false);
            payResult.setMessage("打印机未准备好，请检查");

            return payResult;
        }

        // Card data such as CARD_NUMBER, AMOUNT and IC_DATA is later read from this same payload,
        // so it must already hold the values from card reading.
        HashMap<String, String> resultMap = isoClient.pay(payload, gateway.createCryptoHandler(context));

        String statesCode = resultMap.get("STATUES_CODE");

        if (!successCode.equals(statesCode)) {

            String message = "";
            if (!TextUtils.isEmpty(resultMap.get("SWIPE_ERROR_MESSAGE"))) {
                message += resultMap.get("SWIPE_ERROR_MESSAGE");
            }

            // Example: a swipe error text followed by the text for the status code; with no swipe
            // error, only the status text remains.
            message += ISO8583.getResponseMessage(statesCode);

            payResult = new PayResult();
            payResult.setSuccess(false);
            payResult.setMessage(message);
            return payResult;
        }

        try {
            // The order id is added to the response before caching. A failed save is logged, and
            // the payment still succeeds.
            resultMap.put("ORDER_ID", payload.get("ORDER_ID"));
            ResponseCache.save(resultMap);
        } catch (Exception e) {
            PosLog.log("TLChannel", payload);
            PosLog.log("TLChannel", resultMap);
            PosLog.log("TLChannel", e);
        }

        payResult = new PayResult();
        payResult.setSuccess(true);
        payResult.setMessage(ISO8583.getResponseMessage(resultMap.get("STATUES_CODE")));
        payResult.setMerchantId(setting.merchantId);
        payResult.setTerminateId(setting.terminalId);

        // Field 13 is passed as the date and field 12 as the time, in the same argument order
        // JalraRixChannel uses.
        String transDate = HexFormatter.formatDateTime(resultMap.get("13"), resultMap.get("12"));

        payResult.setDate(transDate);
        payResult.setCardNumber(payload.get("CARD_NUMBER"));
        payResult.setAmount(payload.get("AMOUNT"));
        payResult.setOrderId(payload.get("ORDER_ID"));
        payResult.setVoucher(resultMap.get("11"));
        // Field 37 arrives hex-encoded and is turned back into text with the platform default
        // charset; field 38 is decoded the same way below.
        payResult.setReference(new String(ISO8583.hexToBytes(resultMap.get("37"))));
        payResult.setCardType(payload.get("CARD_TYPE"));

        //拼接打印信息
        PrintInfo pi = new PrintInfo();
        pi.setMerchantId(setting.merchantId);
        pi.setMerchantName(setting.merchantName);
        pi.setTerminateId(setting.terminalId);
        pi.setCardNumber(payload.get("CARD_NUMBER"));
        pi.setTransType("消费(SALE)");

        String responseCode60 = resultMap.get("60");

        // Batch number is characters 2–8 of field 60, after its 4-digit length prefix. It is used
        // only when the field reaches that far; otherwise it is blank.
        if (responseCode60 != null && responseCode60.length() >= 12) {
            // Takes the six characters at indexes 6 to 11; for a 12-character field, those are its
            // last six characters.
            pi.setBatchNo(resultMap.get("60").substring(6, 12));
        } else {
            pi.setBatchNo("");
        }

        pi.setVoucher(resultMap.get("11"));
        pi.setTranTime(transDate);
        pi.setReference(new String(ISO8583.hexToBytes(resultMap.get("37"))));
        pi.setExpireDate(payload.get("EXPIRED_DATE"));
        pi.setAmount(payload.get("AMOUNT"));
        pi.setTellerNumber("01");
        pi.setIssuingBank("");
        pi.setQuiringBank("");

        String authCode = resultMap.get("38");

        // The auth code is left unset when field 38 is absent or empty.
        if (!TextUtils.isEmpty(authCode)) {
            pi.setAuthCode(new String(ISO8583.hexToBytes(authCode)));
        }

        pi.setOrderId(payload.get("ORDER_ID"));

        pi.setPanSn(payload.get("CARD_SERIAL_NUMBER"));
        pi.setTsiData(payload.get("TSI"));
        pi.setAidData(payload.get("AID"));

        String icData = payload.get("IC_DATA");

        if (!TextUtils.isEmpty(icData)) {
            try {
                HashMap<String, String> icMap = HexFormatter.parseTlv(icData);
                pi.setTvrData(icMap.get("95"));
                pi.setAtcData(icMap.get("9F36"));
                // A missing 9F26 tag throws here and is caught, which keeps the TVR and ATC
                // already set; the first 4 characters of the ARQC value are dropped.
                pi.setArqcData(icMap.get("9F26").substring(4));
            } catch (Exception e) {
                PosLog.log("icData", e);
            }


        }

        pi.setCardType(payload.get("CARD_TYPE"));

        payResult.setPrintInfo(pi);

        try {
            // A cache failure is logged, and the print info stays attached to the result.
            PrintInfoCache.save(pi);
        } catch (Exception e) {
            PosLog.log("PrintInfoStore", e);
        }

        return payResult;
    }

    @Override
    public boolean isReady(Context context) {
        // Delegates to the device's cancelReading and returns its result.
        return gateway.cancelReading(context);
    }

}
