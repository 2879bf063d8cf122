/*
 * Implements the cashier operations by handing payment to an in-app activity and the rest to local
 * helpers. pay loads the setting and starts setting.payActivityClass with the request, the setting
 * and a result action. It then waits for the first Intent posted on RxBus under that action and
 * turns it into a PayResult or an error. print goes straight to PrinterHelper, and query reads the
 * PrintInfoCache entry for the order ID. checkAvailable and resign ask a BaseChannel built from
 * the setting. All methods except fetchSetting compose their work with SchedulerTransformer.
 */
package com.youzan.pay.sdk.cashier;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.youzan.pay.sdk.BaseCashier;
import com.youzan.pay.sdk.CashierSetting;
import com.youzan.pay.sdk.RxBus;
import com.youzan.pay.sdk.SettingProvider;
import com.youzan.pay.sdk.bean.PayRequest;
import com.youzan.pay.sdk.bean.PayResult;
import com.youzan.pay.sdk.bean.PrintInfo;
import com.youzan.pay.sdk.bean.QueryRequest;
import com.youzan.pay.sdk.cache.PrintInfoCache;
import com.youzan.pay.sdk.channel.BaseChannel;
import com.youzan.pay.sdk.device.PrinterHelper;

import java.util.concurrent.Callable;

import rx.Observable;
import rx.Subscriber;

/**
 * Desc: 旺POS实现
 */
public class JalraRixCashier2 extends BaseCashier {
    /**
     * Used both as the "pos_result_action" extra given to the pay activity and as the RxBus topic
     * pay listens on; the two uses must carry the same string for the result to reach pay.
     */
    private final String jalraRixAction = "com.youzan.jalrarix.action";

    public JalraRixCashier2(SettingProvider settingProvider) {
        super(settingProvider);
    }

    @Override
    public Observable<PayResult> pay(final Context context, @NonNull final PayRequest request) {
        return loadSetting(context).flatMap(new rx.functions.Func1<CashierSetting, Observable<PayResult>>() {
            @Override
            public Observable<PayResult> call(final CashierSetting setting) {
                Intent intent = new Intent(context, setting.payActivityClass);
                intent.putExtra("pos_result_action", jalraRixAction);
                intent.putExtra("pos_setting_key", setting);
                intent.putExtra("pay_request_key", request);
                context.startActivity(intent);
                // take(1) ends the stream after the first result, so a later post on the same
                // topic cannot emit into an earlier payment.
                return RxBus.getInstance()
                        .toObservable(jalraRixAction)
                        .take(1)
                        .flatMap(new rx.functions.Func1<Intent, Observable<PayResult>>() {
                            @Override
                            public Observable<PayResult> call(final Intent resultIntent) {

                                return Observable.create(new Observable.OnSubscribe<PayResult>() {

                                    @Override
                                    public void call(Subscriber<? super PayResult> subscriber) {
                                        if (subscriber.isUnsubscribed())
                                            return;

                                        // A present PayResult is emitted as is, even when it
                                        // reports failure; onError is used only when the extra is
                                        // absent, with the message extra (possibly null) as its
                                        // text.
                                        PayResult payResult = resultIntent.getParcelableExtra("pos_pay_result_key");
                                        if (payResult != null) {
                                            subscriber.onNext(payResult);
                                            subscriber.onCompleted();
                                        } else {
                                            subscriber.onError(new Exception(resultIntent.getStringExtra("pos_pay_result_message_key")));
                                        }
                                    }
                                });
                            }
                        }).compose(new SchedulerTransformer());
            }
        });
    }

    @Override
    public Observable<Boolean> print(final Context context, @NonNull final PrintInfo printInfo) {
        // fromCallable turns an exception from printReceipt into onError; otherwise the stream
        // emits true.
        return Observable.fromCallable((Callable) new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {

                PrinterHelper.printReceipt(context, printInfo);

                return true;
            }
        }).compose(new SchedulerTransformer());
    }

    @Override
    public Observable<PrintInfo> query(final Context context, @NonNull final QueryRequest queryRequest) {
        return loadSetting(context).flatMap(new rx.functions.Func1<CashierSetting, Observable<PrintInfo>>() {
            @Override
            public Observable<PrintInfo> call(CashierSetting cashierSetting) {
                return Observable.fromCallable((Callable) new Callable<PrintInfo>() {
                    @Override
                    public PrintInfo call() throws Exception {
                        // When nothing was cached for the order ID, this yields null, which is
                        // emitted as the result.
                        PrintInfo printInfo = PrintInfoCache.getPrintInfo(queryRequest.orderId);
                        if (printInfo != null) {
                            // get decodes a fresh object from the file, so this flag is set on
                            // that object only and is not written back to the cache.
                            printInfo.setLastQuery(true);
                        }
                        return printInfo;
                    }
                }).compose(new SchedulerTransformer());
            }
        });
    }

    @Override
    public Observable<Boolean> checkAvailable(final Context context) {

        return loadSetting(context)
                .flatMap(new rx.functions.Func1<CashierSetting, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(final CashierSetting setting) {
                        return Observable
                                .create(new Observable.OnSubscribe<Boolean>() {
                                    @Override
                                    public void call(Subscriber<? super Boolean> subscriber) {
                                        // The channel's isReady answer is emitted once and the
                                        // stream completes; unlike pay, no unsubscription check
                                        // comes first.
                                        subscriber.onNext(BaseChannel.create(setting).isReady(context));
                                        subscriber.onCompleted();
                                    }
                                }).compose(new SchedulerTransformer());
                    }
                });
    }

    @Override
    public Observable<Boolean> resign(final Context context) {
        return loadSetting(context)
                .flatMap(new rx.functions.Func1<CashierSetting, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(final CashierSetting setting) {
                        return Observable.fromCallable(new Callable<Boolean>() {
                            @Override
                            public Boolean call() throws Exception {
                                // Emits whatever initDevice returns; a thrown exception reaches
                                // the subscriber as onError.
                                return BaseChannel.create(setting).initDevice(context);
                            }
                        }).compose(new SchedulerTransformer<Boolean>());
                    }
                });
    }

    @Override
    public Observable<CashierSetting> fetchSetting(final Context context) {
        // Returns the loaded setting directly, without SchedulerTransformer.
        return loadSetting(context);
    }
}
