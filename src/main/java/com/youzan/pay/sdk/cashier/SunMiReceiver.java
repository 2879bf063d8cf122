/*
 * Receives the card-payment app's "sunmi.payment.L3.RESULT" broadcast and reposts it on RxBus in
 * the form SunMiCashier2 waits for. The "transType" extra, compared with SunMiCashier2's codes,
 * picks one builder. Each builder sets the topic action that the matching SunMiCashier2 method
 * listens on. In every builder, success means a resultCode of exactly 0.
 */
package com.youzan.pay.sdk.cashier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;

import com.youzan.pay.sdk.RxBus;
import com.youzan.pay.sdk.bean.PayResult;
import com.youzan.pay.sdk.bean.PrintInfo;
import com.youzan.pay.sdk.util.HexFormatter;

public class SunMiReceiver extends BroadcastReceiver {

    private Intent buildPayResultIntent(Intent intent) {
        // A missing resultCode defaults to -1 and so reads as failure.
        int resultCode = intent.getIntExtra("resultCode", -1);
        boolean success = resultCode == 0;
        PayResult payResult = new PayResult();
        payResult.setSuccess(success);
        payResult.setMessage(intent.getStringExtra("errorMsg"));
        payResult.setOrderId(intent.getStringExtra("transId"));
        payResult.setAmount(intent.getStringExtra("amount"));
        payResult.setVoucher(intent.getStringExtra("voucherNo"));
        payResult.setReference(intent.getStringExtra("referenceNo"));
        payResult.setMerchantId(intent.getStringExtra("merchantId"));
        payResult.setTerminateId(intent.getStringExtra("terminalId"));
        Intent resultIntent = new Intent("com.youzan.sunmipos.pay.action");
        // The Parcelable cast selects that putExtra overload, matching getParcelableExtra in
        // SunMiCashier2.pay; the error message is also copied to its own key for the failure path.
        resultIntent.putExtra("pos_pay_result_key", (Parcelable) payResult);
        resultIntent.putExtra("pos_pay_result_message_key", intent.getStringExtra("errorMsg"));
        return resultIntent;
    }

    /**
     * Maps "IC" to "IC_CARD", "NFC" to "IC_LESS_CARD" and "MAG" to "SWIPE_CARD"; any other value,
     * including null, falls back to "IC_CARD".
     */
    private String mapCardType(String cardType) {
        if("IC".equals(cardType)) {
            return "IC_CARD";
        } else if("NFC".equals(cardType)) {
            return "IC_LESS_CARD";
        } else if("MAG".equals(cardType)) {
            return "SWIPE_CARD";
        } else return "IC_CARD";
    }

    private Intent buildQueryIntent(Intent intent) {
        PrintInfo printInfo = new PrintInfo();
        printInfo.setBatchNo(intent.getStringExtra("batchNo"));
        String cardNo = intent.getStringExtra("cardNo");
        // Masks long card numbers to the first six and last four characters, so "6222021234567890"
        // becomes "622202******7890". Numbers of 15 characters or fewer, and null, are stored
        // unchanged.
        if(cardNo != null && cardNo.length() > 15) {
            cardNo = cardNo.substring(0, 6) + "******" + cardNo.substring(cardNo.length() - 4);
        }
        printInfo.setOrderId(intent.getStringExtra("transId"));
        printInfo.setCardNumber(cardNo);
        printInfo.setMerchantId(intent.getStringExtra("merchantId"));
        printInfo.setTerminateId(intent.getStringExtra("terminalId"));
        printInfo.setMerchantName(intent.getStringExtra("merchantName"));
        printInfo.setAmount(intent.getStringExtra("amount"));
        printInfo.setReference(intent.getStringExtra("referenceNo"));
        // Teller number and transaction-type label are fixed values, not taken from the broadcast.
        printInfo.setTellerNumber("01");
        printInfo.setTransType("消费(SALE)");
        printInfo.setVoucher(intent.getStringExtra("voucherNo"));
        printInfo.setTranTime(HexFormatter.formatDateTime(intent.getStringExtra("transDate"), intent.getStringExtra("transTime")));
        printInfo.setAuthCode(intent.getStringExtra("authNo"));
        printInfo.setIssuingBank(intent.getStringExtra("issue"));
        printInfo.setQuiringBank(intent.getStringExtra("quire"));
        printInfo.setCardType(mapCardType(intent.getStringExtra("cardType")));

        int resultCode = intent.getIntExtra("resultCode", -1);
        boolean success = resultCode == 0;
        Intent resultIntent = new Intent("com.youzan.sunmipos.query.action");
        resultIntent.putExtra("sunmi_query_result_key", printInfo);
        resultIntent.putExtra("sunmi_result_message", intent.getStringExtra("errorMsg"));
        // A query counts as successful only with resultCode 0 and a non-empty voucher, so a result
        // without a voucher is reported as failure even when the code is 0.
        resultIntent.putExtra("sunmi_result_success", success && !TextUtils.isEmpty(printInfo.getVoucher()));
        return resultIntent;
    }

    private Intent buildPrintIntent(Intent intent) {
        int resultCode = intent.getIntExtra("resultCode", -1);
        boolean success = resultCode == 0;
        Intent resultIntent = new Intent("com.youzan.sunmipos.print.action");
        resultIntent.putExtra("sunmi_result_message", intent.getStringExtra("errorMsg"));
        resultIntent.putExtra("sunmi_result_success", success);
        return resultIntent;
    }

    private Intent buildCheckInIntent(Intent intent) {
        int resultCode = intent.getIntExtra("resultCode", -1);
        boolean success = resultCode == 0;
        Intent resultIntent = new Intent("com.youzan.sunmipos.checkin.action");
        resultIntent.putExtra("sunmi_result_message", intent.getStringExtra("errorMsg"));
        resultIntent.putExtra("sunmi_result_success", success);
        return resultIntent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        // The action match ignores case; other actions fall through and nothing is posted.
        if ("sunmi.payment.L3.RESULT".equalsIgnoreCase(action)) {
            // A missing transType defaults to -1, which matches none of the current codes, so such
            // a broadcast is dropped.
            int transType = intent.getIntExtra("transType", -1);
            if(SunMiCashier2.payTransType == transType) {
                RxBus.getInstance().post(buildPayResultIntent(intent));
                return;
            }

            if(SunMiCashier2.queryTransType == transType) {
                RxBus.getInstance().post(buildQueryIntent(intent));
                return;
            }

            if(SunMiCashier2.printTransType == transType) {
                RxBus.getInstance().post(buildPrintIntent(intent));
                return;
            }

            if(SunMiCashier2.checkInTransType == transType) {
                RxBus.getInstance().post(buildCheckInIntent(intent));
            }
        }
    }

}
