/*
 * Sends a logout request to the account remote and reports success to the view on both a response
 * and a network error. Either way the UI continues to its logged-out state. A view must be set
 * through attach or setView before logout runs, because the subscriber reads view.getContext()
 * when it is built. detach clears the pending request.
 */
package com.youzan.meiye.main.presenter;

import android.support.annotation.NonNull;

import com.youzan.meiye.accountapi.AccountApi;
import com.youzan.meiye.base.presenter.IPresenter;
import com.youzan.meiye.base.presenter.IView;
import com.youzan.mobile.zanlog.ZanLog;
import com.youzan.mobile.zannet.exception.NetException;
import com.youzan.mobile.zannet.f.ProgressSubscriber;

public class LogoutPresenter implements IPresenter {

    /**
     * Package-private and set only through setView or attach, which the logout flow needs first.
     */
    LogoutView view;

    private rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();

    public LogoutPresenter() {
    }

    public void logout() {
        subscriptions.add(AccountApi.getInstance().getAccountRemote()
                .logout()
                .subscribe(new ProgressSubscriber<String>(view.getContext(), false, true) {
                    public void handleLogoutResult(String v) {
                        ZanLog.info("LogoutPresenter", "logout" + v);
                        view.onLogoutSuccess();
                    }

                    @Override
                    public void onNetError(NetException e) {
                        super.onNetError(e);
                        ZanLog.error("LogoutPresenter", e, "logout failure");
                        //请求失败也按登出成功处理
                        view.onLogoutSuccess();
                    }

                    @Override
                    public void onNext(String ret) {
                        handleLogoutResult(ret);
                    }
                }));
    }

    public void setView(@NonNull LogoutView view) {
        this.view = view;
    }

    @Override
    public void attach(@NonNull IView view) {
        // The view passed in must implement LogoutView, or the cast throws ClassCastException.
        setView((LogoutView) view);
    }

    @Override
    public void detach() {
        subscriptions.clear();
    }

    public interface LogoutView extends IView {
        void onLogoutSuccess();
    }
}
