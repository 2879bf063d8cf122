/*
 * Runs the start-up network checks for the signed-in account and keeps each request's subscription
 * in one CompositeSubscription, so detach can cancel whatever is still pending. The session check,
 * shop info and shop valid info are skipped when AccountApi holds no token, while refreshToken
 * always runs. Results are only logged, except that an auth error from the session check clears
 * the stored token.
 */
package com.youzan.meiye.welcome.presenter;

import android.support.annotation.NonNull;

import com.youzan.meiye.accountapi.AccountApi;
import com.youzan.meiye.accountapi.model.DepartmentInfo;
import com.youzan.meiye.base.presenter.IPresenter;
import com.youzan.meiye.base.presenter.IView;
import com.youzan.meiye.base.utils.JsonUtil;
import com.youzan.meiye.common.http.service2.ShopValidService;
import com.youzan.meiye.common.model.shop.valiad.ShopValidInfo;
import com.youzan.mobile.zanlog.ZanLog;
import com.youzan.mobile.zannet.exception.NetException;
import com.youzan.mobile.zannet.f.PolicyHolder;
import com.youzan.mobile.zannet.f.SilentSubscriber;

import rx.subscriptions.CompositeSubscription;

public class PreparePresenter implements IPresenter {
    /**
     * Every request started here is added to this composite; clear in detach unsubscribes them all
     * but leaves the composite usable for requests started afterwards.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();
    private IView view;

    @Override
    public void attach(@NonNull IView view) {
        this.view = view;
    }


    /**
     * 检测Token的有效性
     */
    public void checkToken() {
        // Without a token there is no session to check, so no request is made.
        if (!AccountApi.getInstance().hasToken()) {
            return;
        }
        ZanLog.info("PreparePresenter", "checkToken Account= " + JsonUtil.toJson(AccountApi.getInstance().getStore().getAccount()));
        // Passed to SilentSubscriber's constructor; every token-guarded request here passes the
        // same true value.
        boolean loading = true;

        // Successful responses are ignored; only the error callback below acts.
        subscriptions.add(AccountApi.getInstance().getAccountRemote().checkSession().subscribe(new SilentSubscriber<Object>(loading) {
            @Override
            public void onNetError(NetException e) {
                ZanLog.error("PreparePresenter", e.getMessage(), "checkToken error");
                // Only a session the server rejects clears the stored token, so later hasToken
                // checks return false; a network failure keeps it.
                if (PolicyHolder.getPolicy().isAuthError(e.code)) {
                    AccountApi.getInstance().getStore().clearToken();
                }
            }
        }));
    }

    /**
     * 刷新用户凭证
     */
    public void refreshToken() {
        // Unlike the other requests there is no token check here; the first action only logs
        // success and the second only logs the error message.
        subscriptions.add(AccountApi.getInstance().getAccountRemote().refreshToken().subscribe(new rx.functions.Action0() {
            @Override
            public void call() {
                ZanLog.info("PreparePresenter", "刷新token成功");
            }
        }, new rx.functions.Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                ZanLog.info("PreparePresenter", throwable.getMessage(), "刷新token错误!");
            }
        }));
    }

    /**
     * 获取门店信息
     */
    public void updateShopInfo() {
        if (!AccountApi.getInstance().hasToken()) {
            return;
        }
        // Logs the locally stored department as JSON before the fresh copy is requested.
        ZanLog.info("PreparePresenter", "updateShopInfo Department= " + JsonUtil.toJson(AccountApi.getInstance().getStore().getDepartment()));
        boolean loading = true;

        subscriptions.add(AccountApi.getInstance().getDepartmentRemote().fetchDepartment().subscribe(new SilentSubscriber<DepartmentInfo>(loading) {
            @Override
            public void onNext(final DepartmentInfo departmentInfo) {

            }

            @Override
            public void onNetError(NetException e) {
                // The superclass handling runs first, then the error is logged under this method's
                // tag.
                super.onNetError(e);
                ZanLog.error("PreparePresenter", e, "updateShopInfo error");
            }
        }));
    }

    /**
     * 获取门店有效状态
     */
    public void updateShopValidInfo() {
        if (!AccountApi.getInstance().hasToken()) {
            return;
        }
        boolean loading = true;
        // The service object is created per call, and the request is still tracked by the
        // composite so detach cancels it.
        subscriptions.add(
                new ShopValidService().fetchShopValidInfo()
                        .subscribe(new SilentSubscriber<ShopValidInfo>(loading) {
                            @Override
                            public void onNetError(NetException e) {
                                super.onNetError(e);
                                ZanLog.error("PreparePresenter", e, "updateShopValidInfo error");
                            }
                        }));
    }

    @Override
    public void detach() {
        // Cancels in-flight requests so their callbacks no longer run after the view detaches.
        subscriptions.clear();
    }
}
