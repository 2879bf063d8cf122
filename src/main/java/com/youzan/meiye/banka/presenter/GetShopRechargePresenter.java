/*
 * Fetches the recharge URL result from RechargeApi, unwraps it with ResponseTransformer and passes
 * either the result or an error message to the attached view. attach must come before loadQrCode,
 * because the subscriber is built from view.getContext(). detach drops the view and cancels
 * pending requests. Both callbacks check view for null, so a reply that arrives after detach is
 * ignored.
 */
package com.youzan.meiye.banka.presenter;

import android.support.annotation.NonNull;

import com.youzan.meiye.banka.recharge.RechargeApi;
import com.youzan.meiye.base.network.ServiceFactory;
import com.youzan.meiye.base.network.mapper.ResponseTransformer;
import com.youzan.meiye.base.presenter.IPresenter;
import com.youzan.meiye.base.presenter.IView;
import com.youzan.meiye.payapi.model.GetQrCodeResult;
import com.youzan.mobile.zanlog.ZanLog;
import com.youzan.mobile.zannet.exception.NetException;
import com.youzan.mobile.zannet.f.ProgressSubscriber;

import rx.subscriptions.CompositeSubscription;

/**
 * Loads the shop's self-service recharge QR code (get_recharge_url) for the view.
 */
public class GetShopRechargePresenter implements IPresenter<IView> {

    /**
     * Holds each request's subscription so that detach can cancel them all at once. clear() leaves
     * it usable for a later loadQrCode.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    private GetShopRechargeView view;

    public void loadQrCode() {
        subscriptions.add(ServiceFactory.createService(RechargeApi.class).fetchRechargeUrl()
                .compose(new ResponseTransformer<GetQrCodeResult>())
                .subscribe(new ProgressSubscriber<GetQrCodeResult>(view.getContext()) {
                    @Override
                    public void onNext(GetQrCodeResult result) {
                        if (view != null) {
                            view.showQrCode(result);
                        }
                    }

                    @Override
                    public void onNetError(NetException e) {
                        // The subscriber's default error handling runs before the log entry and
                        // the view message.
                        super.onNetError(e);
                        ZanLog.error("GetShopRechargePresenter", e, "loadQrCode error");
                        if (view != null) {
                            // A null exception message becomes an empty string, so showError never
                            // receives null.
                            view.showError(e.getMessage() == null ? "" : e.getMessage());
                        }
                    }
                }));
    }

    @Override
    public void attach(@NonNull IView v) {
        view = (GetShopRechargeView) v;
    }

    @Override
    public void detach() {
        subscriptions.clear();
        view = null;
    }

    public interface GetShopRechargeView extends IView {
        void showQrCode(GetQrCodeResult qrCodeResult);

        void showError(String msg);
    }
}
