/*
 * Loads the print data for a sale slip and hands it to an attached view. loadPrintInfo picks one
 * of two sources: a swipe result stored under the pay flow number is queried for print data at
 * once, otherwise the recharge or pay result is fetched from the service and its asset detail
 * number is chained into the print query. Both paths feed one progress subscriber that forwards
 * the result to showPrintInfo or calls showError on a network error. Each subscription is held in
 * a composite that detach clears. setView or attach must run before loadPrintInfo, because the
 * subscriber reads the view's context at once.
 */
package com.youzan.meiye.order.presenter;

import android.support.annotation.NonNull;

import com.youzan.meiye.base.presenter.IPresenter;
import com.youzan.meiye.base.presenter.IView;
import com.youzan.meiye.common.data.SwipeCardHistory;
import com.youzan.meiye.common.data.SwipeCardResult;
import com.youzan.meiye.common.http.service2.OrderPayService;
import com.youzan.meiye.common.model.order.OrderPayResult;
import com.youzan.meiye.common.utils.SwipeCardUtil;
import com.youzan.mobile.zanlog.ZanLog;
import com.youzan.mobile.zannet.exception.NetException;
import com.youzan.mobile.zannet.f.ProgressSubscriber;
import com.youzan.pay.sdk.bean.PrintInfo;

import rx.Observable;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

public class OrderSaleSlipPresenter implements IPresenter {
    private OrderSaleSlipView view;
    private CompositeSubscription subscriptions = new CompositeSubscription();
    private OrderPayService api = new OrderPayService();
    private String tag = "OrderSaleSlipPresenter";

    public void setView(@NonNull OrderSaleSlipView view) {
        this.view = view;
    }

    public void loadPrintInfo(final String payFlowNo, final boolean isRecharge) {
        // onPrintInfo is not an override: onNext casts every item to PrintInfo and routes it
        // there, where the view is filled and the progress is dismissed.
        final ProgressSubscriber subscriber = new ProgressSubscriber(view.getContext(),false) {
            @Override
            public void onNetError(NetException e) {
                super.onNetError(e);
                ZanLog.error(tag, e, "queryResult error");
                view.showError();
            }

            public void onPrintInfo(PrintInfo printInfo){
                view.showPrintInfo(printInfo);
                dismissProgress();
            }

            @Override
            public void onNext(Object o) {
                onPrintInfo((PrintInfo) o);
            }
        };
        // A locally recorded swipe result is queried directly; otherwise the pay result is fetched first
        SwipeCardResult swipeCardResult = SwipeCardHistory.get(payFlowNo);
        if(swipeCardResult!=null){
            subscriptions.add(SwipeCardUtil.queryPrint(view.getContext(), swipeCardResult.getAssetDetailNo(), swipeCardResult.getVoucherNo(), swipeCardResult.getReferenceNo()).subscribe(subscriber));
        }else{
        final Observable<OrderPayResult> observable;
        if (isRecharge) {
            observable = api.queryRechargeResult(payFlowNo);
        } else {
            observable = api.queryPayResult(payFlowNo);
        }
        subscriptions.add(observable.flatMap(new Func1<OrderPayResult, Observable<PrintInfo>>() {
                    @Override
                    public Observable<PrintInfo> call(OrderPayResult result) {
                        // The remote path has no voucher or reference number, so empty strings are
                        // passed for both.
                        return SwipeCardUtil.queryPrint(view.getContext(),result.assetDetailNo, "", "");
                    }
                }).subscribe(subscriber));}
    }

    @Override
    public void attach(@NonNull IView view) {
        setView((OrderSaleSlipView) view);
    }

    @Override
    public void detach() {
        // clear unsubscribes pending queries but leaves the composite usable, so the presenter can
        // be attached and load again later.
        subscriptions.clear();
    }

    public interface OrderSaleSlipView extends IView {
        void showError();
        void showPrintInfo(PrintInfo printInfo);
    }
}
