/*
 * Base activity that drives one card payment from device start to result. startProcess builds a
 * main-looper Handler and asks the channel to start the device. Device events then arrive as
 * Handler messages, and onHandlerMessage routes them: a read error calls startPay again, and a
 * card-read message starts a single trade. The trade runs the channel's pay on an IO thread and
 * hands its result to the Subscriber on the main thread. Success leads to printing, and every end
 * path goes through finishWithResult, which posts one result Intent on RxBus and closes the
 * activity. Subclasses supply the status UI and the error dialog, and readIntent must run before
 * startProcess.
 */
package com.youzan.pay.sdk.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;

import com.youzan.pay.sdk.CashierSetting;
import com.youzan.pay.sdk.RxBus;
import com.youzan.pay.sdk.bean.PayRequest;
import com.youzan.pay.sdk.bean.PayResult;
import com.youzan.pay.sdk.channel.BaseChannel;
import com.youzan.pay.sdk.device.PrinterHelper;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import rx.Observable;
import rx.Subscriber;

public abstract class BasePayActivity extends Activity {
    /**
     * Pads the amount to twelve digits with no decimal part, e.g. 1234 becomes "000000001234".
     */
    private static DecimalFormat amountFormat = new DecimalFormat("000000000000");
    /**
     * These static formatters are shared by all instances and are called on the IO thread inside
     * the trade observable.
     */
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HHmmss");
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("MMdd");
    protected CashierSetting settings;
    protected PayRequest payRequest;
    private Handler handler;
    private BaseChannel paymentManager;
    private String resultAction;
    private Dialog errorDialog;
    /**
     * Status codes passed to showStatus; 0, 2 and 11 are also Handler message codes in
     * onHandlerMessage, alongside -1 and -2.
     */
    public final int statusOpening = 0;
    public final int statusSwiping = 1;
    public final int statusCardRead = 2;
    public final int statusPaying = 11;
    public final int statusSuccess = 12;
    public final int statusFailure = 13;

    /**
     * retryCount counts startPay calls, including the first. With maxRetry 3, a read error retries
     * while the count is 1 to 3, so at most four attempts run before the payment fails.
     */
    private int retryCount = 0;
    private int maxRetry = 3;
    /**
     * Makes finishWithResult act only once, so only the first end path posts a result.
     */
    private boolean finished = false;

    /**
     * Every Handler message is consumed here and passed to onHandlerMessage.
     */
    private Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            onHandlerMessage(msg);
            return true;
        }
    };

    /**
     * Clicks are ignored once a trade has started, so a pay call in flight cannot be abandoned
     * from the UI.
     */
    private View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!paying) {
                finishWithResult(null, "取消支付");
            }
        }
    };
    /**
     * started stops repeated onResume calls from restarting the device. paying is set when
     * startTrade subscribes and is not cleared in this class, so only one trade runs per activity.
     */
    private boolean started = false;
    private boolean paying = false;
    /**
     * Receives the trade result on the main thread. onNext shows success and prints, and onError
     * shows failure and finishes with the error text. onCompleted does nothing because the onNext
     * path already leads to finishing.
     */
    private Subscriber subscriber = new Subscriber() {
        public void onSuccess(PayResult value) {
            showStatus(statusSuccess, "支付成功");
            printResult(value);
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable error) {
            showStatus(statusFailure, "支付失败");
            finishWithResult(null, error.getMessage());
        }

        @Override
        public void onNext(Object o) {
            onSuccess((PayResult) o);
        }
    };

    /**
     * Builds the print-failure dialog: the positive listener retries printing and the negative one
     * finishes without a receipt.
     */
    public abstract Dialog createDialog(String message, DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative);

    public final View.OnClickListener getCancelListener() {
        return cancelListener;
    }

    /**
     * what is one of the status codes above; subclasses may ignore codes they do not display.
     */
    public abstract void showStatus(int what, String message);

    /**
     * Each subscription stamps the trade id, time and date into map and then calls the blocking
     * pay. A null result becomes onError with a generic failure text, and an unsuccessful one
     * becomes onError with the result's own message.
     */
    private Observable<PayResult> createTradeObservable(final Context context, final HashMap<String, String> map) {
        Observable<PayResult> ob = Observable.create(new Observable.OnSubscribe<PayResult>() {
            @Override
            public void call(Subscriber<? super PayResult> subscriber) {
                if (!subscriber.isUnsubscribed()) {
                    // TRADE_ID is the HHmmss of a time 100 seconds ahead, e.g. a trade at 10:00:00
                    // gets "100140".
                    map.put("TRADE_ID", timeFormat.format(new Date(System.currentTimeMillis() + 100000)));
                    map.put("TRADE_TIME", timeFormat.format(new Date()));
                    map.put("TRADE_DATE", dateFormat.format(new Date()));
                    PayResult result = paymentManager.pay(context, map, handler);
                    if (result == null || !result.isSuccess()) {
                        if (result != null) {
                            subscriber.onError(new Exception(result.getMessage()));
                        } else {
                            subscriber.onError(new Exception("支付失败"));
                        }
                    } else {
                        subscriber.onNext(result);
                        subscriber.onCompleted();
                    }
                }
            }
        });
        return ob.compose(new Observable.Transformer<PayResult, PayResult>() {
            @Override
            public Observable<PayResult> call(Observable<PayResult> observable) {
                // Runs pay on the IO scheduler so the UI thread does not block, then delivers
                // callbacks on the main thread, where the UI and finishWithResult run.
                return observable.subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
            }
        });
    }

    private void onHandlerMessage(Message msg) {
        int what = msg.what;
        Object obj = msg.obj;
        switch (what) {
            // Cancel or timeout finishes at once with the message text carried in obj, without
            // retrying.
            case -2: // 取消或超时
                finishWithResult(null, obj.toString());
                break;
            case -1: // 读取银行卡错误
                // Trace: the first attempt makes retryCount 1, and read errors at counts 1, 2 and
                // 3 retry. The error at count 4 is greater than 3, so the payment fails.
                if (retryCount > maxRetry) {
                    showStatus(statusFailure, "支付失败");
                    finishWithResult(null, obj.toString());
                } else {
                    startPay(payRequest);
                }
                break;
            case statusOpening:
                showStatus(statusSwiping, "开始刷卡");
                break;
            // The message object is the filled card-data map, which becomes the trade parameters.
            case statusCardRead: // 读取银行卡信息成功
                showStatus(statusCardRead, "获取读卡信息成功");
                startTrade((HashMap<String, String>) obj);
                break;
            case statusPaying: // 开始交易
                showStatus(statusPaying, " 支付中，请勿取消");
                break;
            default:
                break;
        }
    }

    /**
     * Bumps retryCount before each attempt and sends only AMOUNT and ORDER_ID; the device reports
     * progress back through handler.
     */
    private void startPay(PayRequest request) {
        retryCount++;
        HashMap<String, String> map = new HashMap<>();
        map.put("AMOUNT", amountFormat.format(request.amount));
        map.put("ORDER_ID", request.orderId);
        paymentManager.startDevice(this, map, handler);
    }

    private void printResult(final PayResult result) {
        // When the channel reports isSupported, PrinterHelper is skipped and the result is
        // returned directly. Otherwise the receipt is printed, and a print failure offers reprint
        // or skip.
        if (paymentManager.isSupported()) {
            finishWithResult(result, null);
        } else {
            try {
                PrinterHelper.printReceipt(this, result.getPrintInfo());
                finishWithResult(result, null);
            } catch (Exception e) {
                // The dialog is built once and reused on later print failures. It is not
                // cancelable, so the user must choose reprint or finish.
                if (errorDialog == null) {
                    errorDialog = createDialog(e.getMessage(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            printResult(result);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finishWithResult(result, null);
                        }
                    });
                    errorDialog.setCancelable(false);
                }
                errorDialog.show();
            }
        }
    }

    /**
     * Posts an Intent for resultAction with the result and message, then calls isReady on the
     * channel and closes. result is null on every failure path, and message is null on success.
     */
    private void finishWithResult(PayResult result, String message) {
        if (!finished) {
            finished = true;
            Intent intent = new Intent(resultAction);
            intent.putExtra("pos_pay_result_key", (Parcelable) result);
            intent.putExtra("pos_pay_result_message_key", message);
            RxBus.getInstance().post(intent);
            if (paymentManager != null) {
                paymentManager.isReady(this);
            }
            finish();
        }
    }

    private void startTrade(final HashMap<String, String> map) {
        if (!paying) {
            Observable<PayResult> observable = createTradeObservable(this, map);
            paying = true;
            observable.subscribe(subscriber);
        }
    }

    /**
     * Back does nothing here or in onKeyDown, so the cancel listener is the only way to leave
     * before a result.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * All three extras are required. If any is missing, the activity finishes with an error, and
     * false tells the caller to stop setup.
     */
    public final boolean readIntent(Intent intent) {
        settings = intent.getParcelableExtra("pos_setting_key");
        payRequest = intent.getParcelableExtra("pay_request_key");
        resultAction = intent.getStringExtra("pos_result_action");
        boolean success = payRequest != null && settings != null && resultAction != null;
        if (!success) {
            finishWithResult(null, "缺少必要的参数数据");
        }
        return success;
    }

    /**
     * Runs once per activity. The Handler uses the main looper, so device callbacks reach
     * onHandlerMessage on the UI thread.
     */
    public final void startProcess() {
        if (!started) {
            handler = new Handler(Looper.getMainLooper(), messageCallback);
            paymentManager = BaseChannel.create(settings);
            started = true;
            showStatus(statusOpening, "开启刷卡");
            startPay(payRequest);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
