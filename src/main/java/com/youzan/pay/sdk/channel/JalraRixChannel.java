package com.youzan.pay.sdk.channel;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ServiceInfo;
import android.os.Handler;

import com.jalrarix.poscore.c;
import com.jalrarix.poscore.d;
import com.youzan.pay.sdk.CashierSetting;
import com.youzan.pay.sdk.PosLog;
import com.youzan.pay.sdk.bean.PayResult;
import com.youzan.pay.sdk.bean.PrintInfo;
import com.youzan.pay.sdk.cache.PrintInfoCache;
import com.youzan.pay.sdk.device2.PaymentDevice;
import com.youzan.pay.sdk.util.HexFormatter;

import java.util.HashMap;

/**
 * Delegates sign-in and payment to the service cn.weipass.cashier / CoreAppService through the
 * poscore client. isSupported always returns true.
 */
public class JalraRixChannel extends BaseChannel {

    /**
     * Code passed to the client at sign-in.
     */
    private final String signInCode = "01";
    private final String packageName = "cn.weipass.cashier";
    private final String serviceClass = "com.jalrarix.cashiercoreapp.services.CoreAppService";
    private final ComponentName serviceName = new ComponentName(packageName, serviceClass);
    /**
     * Card type values in the result: "1" maps to SWIPE_CARD, "2" to IC_CARD, and anything else to
     * IC_LESS_CARD.
     */
    private final String swipeCardType = "1";
    private final String icCardType = "2";

    public JalraRixChannel(final PaymentDevice gateway, CashierSetting setting) {
        super(gateway, setting);
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    /**
     * Callback used for sign-in. It ignores every event.
     */
    private final c posCallback = new c() {
        @Override
        public void a(int event, Object[] data) throws Exception {

        }

        @Override
        public void a(String message) throws Exception {

        }
    };


    /**
     * Called after a failed sign-in or payment. Calls client.b() when the callback receives event
     * 8. Exceptions, including one from a null client, are logged and not thrown.
     */
    private void reverse(final d client) {
        try {
            client.a(new c() {

                @Override
                public void a(int i, Object[] objects) throws Exception {
                    if (i == 8) {
                        client.b();

                    }
                }

                @Override
                public void a(String s) throws Exception {
                }
            });
        } catch (Exception e) {
            PosLog.error("WangChannel", "PosCore chongZheng Error", e);
        }
    }

    @Override
    public boolean initDevice(Context context) {
        // Sign-in is tried only when the service is installed. The client is stopped on every
        // path.
        boolean result = false;

        if (checkServiceError(context) == null) {
            d posClient = null;
            try {
                posClient = openPosCore(context);
                posClient.a(signInCode, posCallback);
                result = true;
            } catch (Exception e) {
                PosLog.error("WangChannel", "PosCore QianDao Error", e);
                // posClient is still null here if openPosCore itself threw.
                reverse(posClient);
            } finally {
                stopCore(posClient);
            }

        }
        return result;

    }

    @Override
    public void startDevice(final Context context, HashMap<String, String> payload, Handler notifyHandler) {
        // Posts -1 with the error when the service is missing. Otherwise posts 2 with the payload
        // unchanged.
        String message = checkServiceError(context);
        if (message != null) {
            postMessage(notifyHandler, -1, message);
        } else {
            postMessage(notifyHandler, 2, payload);
        }
    }

    @Override
    public PayResult pay(Context context, HashMap<String, String> payload, Handler notifyHandler) {
        String message = checkServiceError(context);
        if (message != null) {
            PayResult payResult = new PayResult();
            payResult.setSuccess(false);
            payResult.setMessage(message);
            return payResult;
        }

        // client stays null if the failure happens before openPosCore returns. Both reverse and
        // stopCore accept null.
        d client = null;
        try {
            String amount = payload.get("AMOUNT");
            String orderId = payload.get("ORDER_ID");

            HashMap<String, String> merData = new HashMap<String, String>();
            merData.put("orderNum", orderId);
            merData.put("amount", amount);

            client = openPosCore(context);

            c paymentListener = new PosPaymentListener(notifyHandler);

            // While this call runs, progress events reach notifyHandler through
            // PosPaymentListener.
            d.b transResult = client.a(amount, merData, paymentListener);

            PayResult payResult = new PayResult();
            payResult.setSuccess(true);

            // The result takes merchant and terminal IDs from the response, while the receipt uses
            // the configured ones.
            payResult.setMerchantId(transResult.a("CardAcceptorIdentificationCode"));
            payResult.setTerminateId(transResult.a("CardAcceptorTerminalIdentification"));

            String transDate = HexFormatter.formatDateTime(transResult.a("LocalDateOfTransaction"), transResult.a("LocalTimeOfTransaction"));
            payResult.setDate(transDate);

            payResult.setCardNumber(transResult.a("PrimaryAccountNumber"));
            payResult.setAmount(transResult.a("AmounOfTransactions"));
            payResult.setOrderId(orderId);
            payResult.setVoucher(transResult.a("SystemTraceAuditNumber"));
            payResult.setReference(transResult.a("RetrievalReferenceNumber"));

            String cardType = transResult.a("cardType");
            if (swipeCardType.equalsIgnoreCase(cardType)) {
                cardType = "SWIPE_CARD";
            } else if (icCardType.equalsIgnoreCase(cardType)) {
                cardType = "IC_CARD";
            } else {
                cardType = "IC_LESS_CARD";
            }
            payResult.setCardType(cardType);

            PrintInfo pi = new PrintInfo();
            pi.setMerchantId(setting.merchantId);
            pi.setMerchantName(setting.merchantName);
            pi.setTerminateId(setting.terminalId);
            pi.setCardNumber(transResult.a("PrimaryAccountNumber"));
            pi.setTransType("消费(SALE)");
            pi.setBatchNo(transResult.a("BatchNumber"));
            pi.setVoucher(transResult.a("SystemTraceAuditNumber"));
            pi.setTranTime(transDate);
            pi.setReference(transResult.a("RetrievalReferenceNumber"));
            pi.setExpireDate(transResult.a("DateOfExpired"));
            pi.setAmount(transResult.a("AmounOfTransactions"));
            pi.setTellerNumber("01");
            pi.setIssuingBank(transResult.a("ISS_NO"));
            pi.setQuiringBank(transResult.a("ACQ_NO"));
            pi.setAuthCode(transResult.a("AuthorizationIdentificationResponseCode"));
            pi.setCardType(cardType);
            pi.setPanSn(transResult.a("CardSequenceNumber"));
            // TSI and AID come from the caller's payload, not from the transaction result.
            pi.setTsiData(payload.get("TSI"));
            pi.setAidData(payload.get("AID"));
            pi.setOrderId(orderId);
            // Unlike TlCardChannel, a cache failure here makes the whole payment fail and triggers
            // reverse.
            PrintInfoCache.save(pi);

            payResult.setPrintInfo(pi);

            return payResult;
        } catch (Exception e) {
            // Any exception returns a failed result carrying the exception message, and then calls
            // reverse.
            PosLog.error("WangChannel", "PosCore pay Error", e);
            PayResult payResult = new PayResult();
            payResult.setSuccess(false);
            payResult.setMessage(e.getMessage());

            reverse(client);

            return payResult;
        } finally {
            // Runs on both success and failure.
            stopCore(client);
        }
    }

    @Override
    public boolean isReady(Context context) {
        return false;
    }


    /**
     * Maps client events to handler messages. Event 3, or the text "开始消费", posts "device is open"
     * (0). Events 4 and 5 post 11.
     */
    class PosPaymentListener implements c {

        private final String startCommand = "开始消费";
        private final Handler handler;

        public PosPaymentListener(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void a(int i, Object[] objects) throws Exception {
            PosLog.info("WangChannel", "PAY ON EVENT = " + i);

            if (i == 3) {
                postMessage(handler, 0, "device is open");
            }

            if (i == 4 || i == 5) {
                postMessage(handler, 11, "支付中");
            }

        }

        @Override
        public void a(String s) throws Exception {
            PosLog.info("WangChannel", "" + s);
            if (startCommand.equals(s)) {
                postMessage(handler, 0, "device is open");
            }
        }
    }

    /**
     * Returns null when the service is present. Otherwise returns a message for the user; a lookup
     * exception yields its own message.
     */
    private String checkServiceError(Context context) {
        String result = null;
        try {
            ServiceInfo serviceInfo = context.getPackageManager().getServiceInfo(serviceName, 0);
            if (serviceInfo == null) {
                PosLog.warn("WangChannel", "PosCore 未发现支付服务" + " Error");
                result = "未发现支付服务";
            }
        } catch (Exception e) {
            PosLog.error("WangChannel", "未发现支付服务", e);
            result = "" + e.getMessage();
        }
        return result;
    }

    private d openPosCore(Context context) {
        d core;

        HashMap<String, String> param = new HashMap<String, String>();
        // Each key is a library prefix plus "1100" or "1101", and they carry the service package
        // and class.
        param.put(com.jalrarix.a.a.b.o + "1100", packageName);//posCoreAppPackageName
        param.put(com.jalrarix.a.a.b.o + "1101", serviceClass);//posCoreAppServiceName

        core = com.jalrarix.poscore.b.a_2.a(context, param);
        return core;
    }

    /**
     * Accepts null. Stop errors are logged and never thrown.
     */
    private void stopCore(d core) {
        if (core != null) {
            try {
                core.a();
            } catch (Exception e) {
                PosLog.error("WangChannel", "PosCore Stop Error", e);
            }
        }

    }


}
