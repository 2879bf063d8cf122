/*
 * Sends a password login through the account remote and routes the outcome to a LoginView. Success
 * hands over the AccountInfo; a NetException is sorted by ErrorCodeChecker into a password error,
 * an account error, or a general failure with a toast. The view must be set through attach or
 * setView before login is called, because the subscriber is built from view.getContext(). Each
 * request's Subscription goes into one CompositeSubscription, which detach clears so pending
 * requests stop reporting to the departing view.
 */
package com.youzan.meiye.account.presenter;

import android.support.annotation.NonNull;

import com.youzan.meiye.accountapi.AccountApi;
import com.youzan.meiye.accountapi.model.AccountInfo;
import com.youzan.meiye.base.network.config.ErrorCodeChecker;
import com.youzan.meiye.base.presenter.IPresenter;
import com.youzan.meiye.base.presenter.IView;
import com.youzan.meiye.ui.common.ToastHelper;
import com.youzan.mobile.zannet.exception.NetException;
import com.youzan.mobile.zannet.f.ProgressSubscriber;
import com.youzan.mobile.zanlog.ZanLog;

import rx.Subscription;

/**
 * 类描述: 用户登录
 */
public class LoginPresenter implements IPresenter{
    private rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();
    private LoginView view;

    public void setView(@NonNull LoginView view) {
        this.view = view;
    }

    public void login(String account, String password) {
        Subscription subscription = AccountApi.getInstance().getAccountRemote()
                .loginByPassword(account, password)
                .subscribe(new ProgressSubscriber<AccountInfo>(view.getContext()) {
                    @Override
                    public void onNext(AccountInfo accountInfo) {
                        ZanLog.info("LoginPresenter", "loginFinish adminId : %s yzAccount : %s",
                                String.valueOf(accountInfo.yzUid), accountInfo.user.mobile);
                        view.onLoginSuccess(accountInfo);
                    }

                    @Override
                    public void onNetError(NetException e) {
                        // The base handling runs first, then the code is classified; a code in
                        // neither group falls to the generic branch.
                        super.onNetError(e);
                        ZanLog.error("LoginPresenter", e, "loginFailure ");
                        ZanLog.info("LoginPresenter", "loginFailure errorCode : %d message : %s", e.code,  e.getMessage());
                        if (ErrorCodeChecker.isCodeGroupA(e.code)) {       // 密码类错误，弹框
                            view.showAccountError(true);
                        } else if (ErrorCodeChecker.isCodeGroupB(e.code)) {       // 账号类错误，弹框
                            view.showAccountError(false);
                        } else {                                                // 其它归为网络异常
                            ToastHelper.showMessage(e.getMessage());
                            view.onLoginFailure();
                        }
                    }
                });
        // Kept so detach can stop this request.
        subscriptions.add(subscription);
    }

    @Override
    public void attach(@NonNull IView view) {
        setView((LoginView) view);
    }

    @Override
    public void detach() {
        // clear unsubscribes everything added so far but, unlike unsubscribe, leaves the composite
        // usable, so a later attach and login still work.
        subscriptions.clear();
    }

    public interface LoginView extends IView {
        void onLoginSuccess(AccountInfo accountInfo);

        /**
         * true for a password-class error code, false for an account-class one.
         */
        void showAccountError(boolean passwordError);

        void onLoginFailure();
    }

}
