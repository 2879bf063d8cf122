/*
 * Bridges the app to a payment terminal SDK and wraps printing, receipt queries and card payments
 * as RxJava Observables. CASHIER_SETTING_OBSERVABLE checks the server's PosSetting against this
 * device before parsing its JSON payParam into a CashierSetting. swipeCard chains the terminal
 * payment with a settings fetch. Unless the settings mark the device as isAllinOne, it stores the
 * payment result locally and starts an upload. Every terminal call goes through
 * TerminalManager.getCashier().
 */
package com.youzan.meiye.common.utils;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Keep;

import com.google.gson.Gson;
import com.youzan.cashier.support.core.SwipeCardEntity;
import com.youzan.meiye.base.AppHolder;
import com.youzan.meiye.base.utils.JsonUtil;
import com.youzan.meiye.common.PrintHelper;
import com.youzan.meiye.common.R;
import com.youzan.meiye.common.data.SwipeCardHistory;
import com.youzan.meiye.common.data.SwipeCardResult;
import com.youzan.meiye.payapi.model.PosSetting;
import com.youzan.mobile.zanlog.ZanLog;
import com.youzan.pay.sdk.BaseCashier;
import com.youzan.pay.sdk.CashierSetting;
import com.youzan.pay.sdk.SettingProvider;
import com.youzan.pay.sdk.TerminalManager;
import com.youzan.pay.sdk.bean.PayRequest;
import com.youzan.pay.sdk.bean.PayResult;
import com.youzan.pay.sdk.bean.PrintInfo;
import com.youzan.pay.sdk.bean.QueryRequest;

import rx.Observable;
import rx.functions.Func1;

@Keep
public class SwipeCardUtil {
    private static String TAG = "SwipeCardUtil";

    /**
     * Shape of the JSON held in PosSetting.payParam, filled by Gson through field-name matching.
     * The port arrives as a string and is parsed later.
     */
    @Keep
    public static class PayParam {
        public String shopNumber;
        public String merchantName;
        public String terminalNumber;
        public String payResultServerUrl;
        public String payResultServerPortal;
    }

    /**
     * Turns the server's PosSetting into the SDK's CashierSetting for a given device serial. Each
     * failed check becomes an error Observable with a localized message rather than a thrown
     * exception.
     */
    public static SettingProvider CASHIER_SETTING_OBSERVABLE = new SettingProvider() {
        @Override
        public Observable<CashierSetting> getSetting(final String sn) {
            // String concatenation yields a non-null value even when sn is null, so the
            // equalsIgnoreCase call below cannot throw on it.
            final String deviceSn = "" + sn;
            return PrintHelper.getPosSetting().flatMap(new Func1<PosSetting, Observable<CashierSetting>>() {
                @Override
                public Observable<CashierSetting> call(PosSetting setting) {

                    ZanLog.info(TAG, "CashierSetting data" + JsonUtil.toJson(setting));

                    // The checks run in order: missing setting, then a serial mismatch
                    // (case-insensitive), then a device-type mismatch. The first failure wins, so
                    // a null setting never reaches the field reads.
                    if (setting == null) {
                        return Observable.error(new Exception(AppHolder.getInstance().getString(R.string
                                .cashier_setting_error_null)));
                    } else if (!deviceSn.equalsIgnoreCase(setting.sn)) {
                        return Observable.error(new Exception(AppHolder.getInstance().getString(R.string
                                .cashier_setting_error_sn)));
                    } else if (setting.posType != TerminalManager.getDeviceType()) {
                        return Observable.error(new Exception(AppHolder.getInstance().getString(R.string
                                .cashier_setting_error_device)));
                    }
                    // Gson returns null for a null or empty payParam, which is reported as a
                    // parameter error. Malformed JSON instead throws out of this function and
                    // reaches subscribers as an Observable error.
                    PayParam payParam = new Gson().fromJson(setting.payParam, PayParam.class);

                    if (payParam == null) {
                        return Observable.error(new Exception(AppHolder.getInstance().getString(R.string
                                .cashier_setting_error_param)));
                    }

                    CashierSetting cashierSetting = new CashierSetting();

                    cashierSetting.channelType = setting.channelId;
                    cashierSetting.deviceType = setting.posType;
                    cashierSetting.sn = setting.sn;

                    cashierSetting.merchantId = payParam.shopNumber;
                    cashierSetting.merchantName = payParam.merchantName;
                    cashierSetting.terminalId = payParam.terminalNumber;

                    cashierSetting.serverHost = payParam.payResultServerUrl;


                    // A missing or non-numeric port is only logged. serverPort keeps whatever the
                    // new CashierSetting held, and the setting is still emitted.
                    try {
                        cashierSetting.serverPort = Integer.parseInt(payParam.payResultServerPortal);
                    } catch (Exception e) {
                        ZanLog.error(TAG,e,
                                "CashierSetting serverPort" + JsonUtil.toJson
                                (setting));
                    }
                    return Observable.just(cashierSetting);
                }
            });
        }
    };


    public static String getDeviceSN(){
        return TerminalManager.getSerialNumber(AppHolder.getInstance().getContext());
    }

    public static boolean isSupport(){
        return TerminalManager.isPos();
    }

    public static Observable<Boolean> printSale(Context context, PrintInfo printInfo){
        return TerminalManager.getCashier().print(context, printInfo);
    }

    /**
     * Looks up an earlier transaction by order id, reference number and voucher number through the
     * terminal SDK.
     */
    public static Observable<PrintInfo> queryPrint(Context context, String oriOrderId, String oriVoucherNo, String oriReferenceNo){

        ZanLog.info(TAG, "queryPrint oriOrderId="+oriOrderId+", oriVoucherNo="+oriVoucherNo+", oriReferenceNo="+oriReferenceNo);

        QueryRequest queryRequest = new QueryRequest();
        queryRequest.orderId = oriOrderId;
        queryRequest.reference = oriReferenceNo;
        queryRequest.voucher = oriVoucherNo;
        return TerminalManager.getCashier().query(context, queryRequest);

    }

    /**
     * Pays using the order number and amount taken from SwipeEntity. orderNo and isRecharge are
     * only written into the saved history record, so the upload can link the payment to the app
     * order.
     */
    public static Observable<PayResult> swipeCard(final Activity activity, SwipeCardEntity SwipeEntity, final String orderNo, final boolean isRecharge){
        ZanLog.info(TAG, "swipeCard SwipeEntity="+JsonUtil.toJson(SwipeEntity)+", orderNo="+orderNo+", isRecharge="+isRecharge);

        final BaseCashier cashier = TerminalManager.getCashier();
        final PayRequest request = new PayRequest();
        request.orderId = SwipeEntity.getOrderNum();
        request.amount = SwipeEntity.getAmount();

        return cashier.pay(activity, request)
                .flatMap(new Func1<PayResult, Observable<PayResult>>() {
                    @Override
                    public Observable<PayResult> call(final PayResult payResult) {

                        // The settings are fetched after each payment result, so the decision to
                        // save uses the settings current at that moment. A failed fetch fails the
                        // whole Observable even when the payment succeeded.
                        return cashier.fetchSetting(activity)
                                .map(new Func1<CashierSetting, PayResult>() {
                                    @Override
                                    public PayResult call(CashierSetting cashierSetting) {

                                        // When deviceType is 1 and channelType is 2, nothing is
                                        // saved or uploaded here. Any other combination with a
                                        // non-null result is recorded.
                                        boolean isAllinOne = (cashierSetting.deviceType == 1 && cashierSetting.channelType == 2);

                                        if (payResult != null && !isAllinOne){
                                            // 保存记录，用于上传服务器
                                            SwipeCardResult resultTemp = new SwipeCardResult();
                                            // Records failed payments as well as successful ones.
                                            // assetDetailNo takes the terminal order id from the
                                            // request, while orderNo is the caller's own order.
                                            resultTemp.setSuccess(payResult.isSuccess());
                                            resultTemp.setAssetDetailNo(request.orderId);
                                            resultTemp.setVoucherNo(payResult.getVoucher());
                                            resultTemp.setReferenceNo(payResult.getReference());
                                            resultTemp.setMessage(payResult.getMessage());
                                            resultTemp.setOrderNo(orderNo);
                                            resultTemp.setRecharge(isRecharge);
                                            SwipeCardHistory.saveResult(resultTemp);

                                            PrintHelper.uploadSwipeCard();
                                        }
                                        // The terminal's payResult is returned unchanged whether
                                        // or not it was recorded.
                                        return payResult;

                                    }
                                });
                    }
                });

    }
}
