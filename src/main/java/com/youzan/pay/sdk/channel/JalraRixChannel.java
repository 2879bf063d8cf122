/*
 * Runs card payments through an external PosCore service reached by RemotePosService and
 * identified by a fixed package and service class. Each operation first checks with
 * checkServiceError that the service is installed, then opens a fresh PosClient, sends one command
 * and closes the client in a finally block through stopCore. initDevice sends the sign-in command,
 * and pay runs the transaction and turns its fields into a PayResult and a cached PrintInfo. On
 * any exception, both methods call reverse before closing the client. PosPaymentListener forwards
 * progress during payment to the caller's Handler.
 */
package com.youzan.pay.sdk.channel;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ServiceInfo;
import android.os.Handler;

import com.jalrarix.card.FieldNames;
import com.jalrarix.poscore.PosCallback;
import com.jalrarix.poscore.PosClient;
import com.jalrarix.poscore.RemotePosService;
import com.youzan.pay.sdk.CashierSetting;
import com.youzan.pay.sdk.PosLog;
import com.youzan.pay.sdk.bean.PayResult;
import com.youzan.pay.sdk.bean.PrintInfo;
import com.youzan.pay.sdk.cache.PrintInfoCache;
import com.youzan.pay.sdk.device2.PaymentDevice;
import com.youzan.pay.sdk.util.HexFormatter;

import java.util.HashMap;

public class JalraRixChannel extends BaseChannel {

    private final String signInCode = "01";
    private final String packageName = "cn.weipass.cashier";
    private final String serviceClass = "com.jalrarix.cashiercoreapp.services.CoreAppService";
    /**
     * Built from the two strings above, so the installation check and openPosCore always target
     * the same service.
     */
    private final ComponentName serviceName = new ComponentName(packageName, serviceClass);
    /**
     * Raw cardType values from the transaction result, which pay compares case-insensitively.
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
     * Used only for the sign-in command; it ignores every event and message.
     */
    private final PosCallback posCallback = new PosCallback() {
        @Override
        public void onResult(int event, Object[] data) throws Exception {

        }

        @Override
        public void onMessage(String message) throws Exception {

        }
    };


    /**
     * Called after a failed sign-in or payment. Calls client.isReady() when the callback receives event
     * 8. Exceptions, including one from a null client, are logged and not thrown.
     */
    private void reverse(final PosClient client) {
        try {
            client.reset(new PosCallback() {

                @Override
                public void onResult(int i, Object[] objects) throws Exception {
                    if (i == 8) {
                        client.isReady();

                    }
                }

                @Override
                public void onMessage(String s) throws Exception {
                }
            });
        } catch (Exception e) {
            PosLog.error("WangChannel", "PosCore chongZheng Error", e);
        }
    }

    @Override
    public boolean initDevice(Context context) {
        boolean result = false;

        // Sign-in is attempted only when the service is present; otherwise false is returned
        // without opening a client.
        if (checkServiceError(context) == null) {
            PosClient posClient = null;
            try {
                posClient = openPosCore(context);
                posClient.sendCommand(signInCode, posCallback);
                // Set only if sendCommand returns without throwing. The finally block closes the
                // client on both paths, and stopCore skips a null client when openPosCore itself
                // failed.
                result = true;
            } catch (Exception e) {
                PosLog.error("WangChannel", "PosCore QianDao Error", e);
                reverse(posClient);
            } finally {
                stopCore(posClient);
            }

        }
        return result;

    }

    @Override
    public void startDevice(final Context context, HashMap<String, String> payload, Handler notifyHandler) {
        // Opens no client. A missing service posts what -1 with the error text; otherwise what 2
        // carries the payload back so the caller can go on to pay.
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

        PosClient client = null;
        try {
            String amount = payload.get("AMOUNT");
            String orderId = payload.get("ORDER_ID");

            // The service receives the order id and amount under its own key names, and the amount
            // is also passed as the first argument of queryTransaction.
            HashMap<String, String> merData = new HashMap<String, String>();
            merData.put("orderNum", orderId);
            merData.put("amount", amount);

            client = openPosCore(context);

            // Built per payment so progress from queryTransaction reaches this call's
            // notifyHandler.
            PosCallback paymentListener = new PosPaymentListener(notifyHandler);

            PosClient.TransResult transResult = client.queryTransaction(amount, merData, paymentListener);

            PayResult payResult = new PayResult();
            payResult.setSuccess(true);

            payResult.setMerchantId(transResult.getField("CardAcceptorIdentificationCode"));
            payResult.setTerminateId(transResult.getField("CardAcceptorTerminalIdentification"));

            String transDate = HexFormatter.formatDateTime(transResult.getField("LocalDateOfTransaction"), transResult.getField("LocalTimeOfTransaction"));
            payResult.setDate(transDate);

            payResult.setCardNumber(transResult.getField("PrimaryAccountNumber"));
            payResult.setAmount(transResult.getField("AmounOfTransactions"));
            payResult.setOrderId(orderId);
            payResult.setVoucher(transResult.getField("SystemTraceAuditNumber"));
            payResult.setReference(transResult.getField("RetrievalReferenceNumber"));

            // "1" becomes SWIPE_CARD and "2" becomes IC_CARD; any other value, including a missing
            // field (equalsIgnoreCase returns false for null), becomes IC_LESS_CARD.
            String cardType = transResult.getField("cardType");
            if (swipeCardType.equalsIgnoreCase(cardType)) {
                cardType = "SWIPE_CARD";
            } else if (icCardType.equalsIgnoreCase(cardType)) {
                cardType = "IC_CARD";
            } else {
                cardType = "IC_LESS_CARD";
            }
            payResult.setCardType(cardType);

            // Merchant id, name and terminal come from the settings rather than the transaction,
            // while TSI and AID come from the caller's payload; the record is cached before it is
            // returned.
            PrintInfo pi = new PrintInfo();
            pi.setMerchantId(setting.merchantId);
            pi.setMerchantName(setting.merchantName);
            pi.setTerminateId(setting.terminalId);
            pi.setCardNumber(transResult.getField("PrimaryAccountNumber"));
            pi.setTransType("消费(SALE)");
            pi.setBatchNo(transResult.getField("BatchNumber"));
            pi.setVoucher(transResult.getField("SystemTraceAuditNumber"));
            pi.setTranTime(transDate);
            pi.setReference(transResult.getField("RetrievalReferenceNumber"));
            pi.setExpireDate(transResult.getField("DateOfExpired"));
            pi.setAmount(transResult.getField("AmounOfTransactions"));
            pi.setTellerNumber("01");
            pi.setIssuingBank(transResult.getField("ISS_NO"));
            pi.setQuiringBank(transResult.getField("ACQ_NO"));
            pi.setAuthCode(transResult.getField("AuthorizationIdentificationResponseCode"));
            pi.setCardType(cardType);
            pi.setPanSn(transResult.getField("CardSequenceNumber"));
            pi.setTsiData(payload.get("TSI"));
            pi.setAidData(payload.get("AID"));
            pi.setOrderId(orderId);
            PrintInfoCache.save(pi);

            payResult.setPrintInfo(pi);

            return payResult;
        } catch (Exception e) {
            PosLog.error("WangChannel", "PosCore pay Error", e);
            PayResult payResult = new PayResult();
            payResult.setSuccess(false);
            payResult.setMessage(e.getMessage());

            reverse(client);

            return payResult;
        } finally {
            stopCore(client);
        }
    }

    @Override
    public boolean isReady(Context context) {
        // Always false for this channel, unlike TlCardChannel, which returns its device's
        // cancelReading result.
        return false;
    }


    /**
     * Uses the enclosing postMessage. Its handler receives what 0 when event 3 arrives or the
     * start message text is seen, and what 11 for events 4 and 5; other events are only logged.
     */
    class PosPaymentListener implements PosCallback {

        private final String startCommand = "开始消费";
        private final Handler handler;

        public PosPaymentListener(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void onResult(int i, Object[] objects) throws Exception {
            PosLog.info("WangChannel", "PAY ON EVENT = " + i);

            if (i == 3) {
                postMessage(handler, 0, "device is open");
            }

            if (i == 4 || i == 5) {
                postMessage(handler, 11, "支付中");
            }

        }

        @Override
        public void onMessage(String s) throws Exception {
            PosLog.info("WangChannel", "" + s);
            if (startCommand.equals(s)) {
                postMessage(handler, 0, "device is open");
            }
        }
    }

    private String checkServiceError(Context context) {
        String result = null;
        try {
            // A missing package makes getServiceInfo throw NameNotFoundException, so the catch
            // branch is the usual not-found path; the null check covers a null return.
            ServiceInfo serviceInfo = context.getPackageManager().getServiceInfo(serviceName, 0);
            if (serviceInfo == null) {
                PosLog.warn("WangChannel", "PosCore 未发现支付服务" + " Error");
                result = "未发现支付服务";
            }
        } catch (Exception e) {
            PosLog.error("WangChannel", "未发现支付服务", e);
            // Concatenating with an empty string keeps the result non-null even when the exception
            // has no message, so callers still treat it as an error.
            result = "" + e.getMessage();
        }
        return result;
    }

    private PosClient openPosCore(Context context) {
        PosClient core;

        HashMap<String, String> param = new HashMap<String, String>();
        param.put(FieldNames.exPrefix + "1100", packageName);//posCoreAppPackageName
        param.put(FieldNames.exPrefix + "1101", serviceClass);//posCoreAppServiceName

        // Each call opens a new connection, and the caller must close it through stopCore.
        core = RemotePosService.connect(context, param);
        return core;
    }

    private void stopCore(PosClient core) {
        if (core != null) {
            try {
                // Close failures are logged and swallowed, so they cannot replace the result
                // already computed in pay or initDevice.
                core.close();
            } catch (Exception e) {
                PosLog.error("WangChannel", "PosCore Stop Error", e);
            }
        }

    }


}
