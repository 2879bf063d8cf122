/*
 * Drives an external card-payment app through implicit "sunmi.payment.L3" intents, one transaction
 * type per operation. Each operation fills the intent with a transType code and the caller's
 * package as appId, and fails at once if no activity resolves the intent. Otherwise it starts that
 * activity and listens on an RxBus topic. SunMiReceiver posts to that topic after translating the
 * app's result broadcast, and it routes by the same transType codes declared here. pay and
 * checkAvailable first load the setting. print and query start their activity as soon as they are
 * called, before anyone subscribes.
 */
package com.youzan.pay.sdk.cashier;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.annotation.NonNull;

import com.youzan.pay.sdk.BaseCashier;
import com.youzan.pay.sdk.CashierSetting;
import com.youzan.pay.sdk.RxBus;
import com.youzan.pay.sdk.SettingProvider;
import com.youzan.pay.sdk.bean.PayRequest;
import com.youzan.pay.sdk.bean.PayResult;
import com.youzan.pay.sdk.bean.PrintInfo;
import com.youzan.pay.sdk.bean.QueryRequest;

import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class SunMiCashier2 extends BaseCashier {
    /**
     * Codes sent as the "transType" extra and compared again by SunMiReceiver to choose which
     * result topic to post on; a code must be distinct from the others and identical on both
     * sides.
     */
    public static int payTransType = 0;
    public static int checkInTransType = 8;
    public static int printTransType = 11;
    public static int queryTransType = 18;

    public  SunMiCashier2(SettingProvider settingProvider) {
        super(settingProvider);
    }

    /**
     * MATCH_DEFAULT_ONLY keeps only activities that accept the default category, the same ones
     * startActivity can reach with an implicit intent. Checking first lets callers get an error
     * stream instead of a crash when the payment app is not installed.
     */
    private boolean hasActivity(Intent intent, final Context context) {
        final List<ResolveInfo> result = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return result != null && (result.size() > 0);
    }

    @Override
    public Observable<PayResult> pay(final Context context, @NonNull final PayRequest request) {
        return loadSetting(context).flatMap(new rx.functions.Func1<CashierSetting, Observable<PayResult>>() {
            @Override
            public Observable<PayResult> call(CashierSetting setting) {
                Intent intent = new Intent("sunmi.payment.L3");
                intent.putExtra("transId", request.orderId);
                intent.putExtra("transType", payTransType);
                intent.putExtra("paymentType", 0);
                intent.putExtra("amount", request.amount);
                intent.putExtra("appId", context.getPackageName());
                if (!hasActivity(intent, context)) {
                    // The message asks the user to install the card-service app.
                    return Observable.error(new Exception("请安装刷卡服务App"));
                }
                context.startActivity(intent);
                // Topic set by SunMiReceiver.buildPayResultIntent; take(1) ends the stream after
                // the first payment result.
                return RxBus.getInstance().toObservable("com.youzan.sunmipos.pay.action")
                        .take(1)
                        .flatMap(new rx.functions.Func1<Intent, Observable<PayResult>>() {
                            @Override
                            public Observable<PayResult> call(final Intent resultIntent) {
                                return Observable.create(new Observable.OnSubscribe<PayResult>() {

                                    @Override
                                    public void call(Subscriber<? super PayResult> subscriber) {
                                        if (subscriber.isUnsubscribed()) {
                                            return;
                                        }
                                        PayResult payResult = resultIntent.getParcelableExtra("pos_pay_result_key");
                                        // As in the other cashier, a present PayResult is emitted
                                        // even if it reports failure; onError happens only when
                                        // the extra is absent, using the copied error message.
                                        if (payResult != null)  {
                                            subscriber.onNext(payResult);
                                            subscriber.onCompleted();
                                        } else  {
                                            subscriber.onError(new Exception(resultIntent.getStringExtra("pos_pay_result_message_key")));
                                        }
                                    }
                                });
                            }
                        });
            }
        });
    }

    @Override
    public Observable<Boolean> print(final Context context, @NonNull PrintInfo printInfo) {
        // Builds and starts the print transaction immediately, not on subscription, so calling
        // print without subscribing still prints.
        Intent intent = new Intent("sunmi.payment.L3");
        intent.putExtra("transType", printTransType);
        // The original transaction is identified by its voucher and reference numbers.
        intent.putExtra("oriVoucherNo", printInfo.getVoucher());
        intent.putExtra("oriReferenceNo", printInfo.getReference());
        intent.putExtra("appId", context.getPackageName());
        if (!hasActivity(intent, context)) {
            return Observable.error(new Exception("请安装刷卡服务App"));
        }
        context.startActivity(intent);
        // There is no take(1), so this stream emits one Boolean for each print broadcast and does
        // not complete by itself.
        return RxBus.getInstance().toObservable("com.youzan.sunmipos.print.action")
                .flatMap(new rx.functions.Func1<Intent, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(Intent intent) {
                        // A broadcast without the success extra counts as false.
                        return Observable.just(intent.getBooleanExtra("sunmi_result_success", false));
                    }
                });
    }

    @Override
    public Observable<PrintInfo> query(final Context context, @NonNull QueryRequest queryRequest) {
        Intent intent = new Intent("sunmi.payment.L3");
        intent.putExtra("transType", queryTransType);
        // The query is keyed by voucher and reference, not by the order ID.
        intent.putExtra("oriVoucherNo", queryRequest.voucher);
        intent.putExtra("oriReferenceNo", queryRequest.reference);
        intent.putExtra("appId", context.getPackageName());

        if (!hasActivity(intent, context)) {
            return Observable.error(new Exception("请安装刷卡服务App"));
        }

        context.startActivity(intent);
        return RxBus.getInstance().toObservable("com.youzan.sunmipos.query.action")
                .flatMap(new rx.functions.Func1<Intent, Observable<PrintInfo>>() {
                    @Override
                    public Observable<PrintInfo> call(final Intent resultIntent) {
                        return Observable.create(new Observable.OnSubscribe<PrintInfo>() {

                            @Override
                            public void call(Subscriber<? super PrintInfo> subscriber) {
                                if (subscriber.isUnsubscribed()) {
                                    return;
                                }
                                // The receiver sets this to true only when resultCode was 0 and
                                // the returned voucher is non-empty.
                                boolean success = resultIntent.getBooleanExtra("sunmi_result_success", false);
                                if(success) {
                                    // Read back with getSerializableExtra, so the receiver must
                                    // store the PrintInfo through the Serializable overload of
                                    // putExtra.
                                    PrintInfo printInfo = (PrintInfo) resultIntent.getSerializableExtra("sunmi_query_result_key");
                                    subscriber.onNext(printInfo);
                                    subscriber.onCompleted();
                                } else {
                                    subscriber.onError(new Exception(resultIntent.getStringExtra("sunmi_result_message")));
                                }
                            }
                        });
                    }
                });
    }

    @Override
    public Observable<Boolean> checkAvailable(final Context context) {
        return loadSetting(context).flatMap(new rx.functions.Func1<CashierSetting, Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call(CashierSetting setting) {
                Intent intent = new Intent("sunmi.payment.L3");
                // A check-in transaction is used as the availability probe; the answer is the
                // success flag of its result broadcast.
                intent.putExtra("transType", checkInTransType);
                intent.putExtra("appId", context.getPackageName());

                if (!hasActivity(intent, context)) {
                    return Observable.error(new Exception("请安装刷卡服务App"));
                }

                context.startActivity(intent);
                // Like print and query, this stream has no take(1) and emits for every check-in
                // broadcast.
                return RxBus.getInstance().toObservable("com.youzan.sunmipos.checkin.action")
                        .flatMap(new rx.functions.Func1<Intent, Observable<Boolean>>() {
                            @Override
                            public Observable<Boolean> call(Intent resultIntent) {
                                return Observable.just(resultIntent.getBooleanExtra("sunmi_result_success", false));
                            }
                        });
            }
        });
    }

    @Override
    public Observable<CashierSetting> fetchSetting(final Context context) {
        return loadSetting(context);
    }
}
