/*
 * Binds the account to a chosen shop and then loads that shop's department data, keeping one
 * progress dialog up across both requests. bindShop shows the dialog and, on success, chains into
 * loadShopInfo. Either failure hides the dialog and calls onShopBindError. The final success hides
 * it, tells the view, and posts a ShopSwitchedEvent on the EventBus. Both subscriptions share one
 * SubscriptionList, which detach clears before dismissing the dialog.
 */
package com.youzan.meiye.account.presenter;

import android.support.annotation.NonNull;

import com.youzan.meiye.accountapi.AccountApi;
import com.youzan.meiye.accountapi.model.AccountInfo;
import com.youzan.meiye.accountapi.model.DepartmentInfo;
import com.youzan.meiye.base.presenter.IPresenter;
import com.youzan.meiye.base.presenter.IView;
import com.youzan.meiye.common.bus.EventBus;
import com.youzan.meiye.common.bus.event.ShopSwitchedEvent;
import com.youzan.meiye.common.http.progress.ProgressDialogHandler;
import com.youzan.mobile.zannet.exception.NetException;
import com.youzan.mobile.zannet.f.ContextSubscriber;
import com.youzan.mobile.zanlog.ZanLog;

import rx.internal.util.SubscriptionList;
import rx.Subscription;

/**
 * 类描述: 选择一个门店，在成功后，开始化店铺数据
 */
public class ShopSelectPresenter implements IPresenter {
    /**
     * Holds both the bind and the fetch subscriptions, so detach stops the chain at whichever step
     * is pending.
     */
    private SubscriptionList subscriptions = new SubscriptionList();
    private ShopSelectView view;

    /**
     * Created lazily on the first showLoading and reused for later binds.
     */
    private ProgressDialogHandler loadingDialog;

    private void loadShopInfo() {
        Subscription subscription = AccountApi.getInstance().getDepartmentRemote()
		        .fetchDepartment()
                .subscribe(new ContextSubscriber<DepartmentInfo>(view.getContext()) {
                    @Override
                    public void onNext(DepartmentInfo shopInfo) {
                        // Hidden only here on success, so the dialog stays up from the bind until
                        // the department data has arrived.
                        hideLoading();

                        ZanLog.info("ShopSelectPresenter", "getshopinfo success ktdId %d deptId: %d", shopInfo.kdtId, shopInfo.deptId);
                        view.onShopInfoLoaded();
                        // Posted after the view is told, announcing the shop switch to listeners
                        // on the EventBus.
                        EventBus.getInstance().post(new ShopSwitchedEvent());
                    }

                    @Override
                    public void onNetError(NetException e) {
                        super.onNetError(e);
                        hideLoading();

                        ZanLog.error("ShopSelectPresenter", e, "getshopinfo failure");
                        ZanLog.info("ShopSelectPresenter", "getshopinfo failure code : %d, message : %s", e.code, e.getMessage());
                        view.onShopBindError();
                    }
                });
        subscriptions.add(subscription);
    }

    private void showLoading() {
        // Without a view, no dialog is created or shown.
        if (view != null) {
            if (loadingDialog == null) {
                loadingDialog = new ProgressDialogHandler(view.getContext(), null, false);
            }
            loadingDialog.showProgress();
        }
    }

    private void hideLoading() {
        // Relies on showLoading having created loadingDialog, which bindShop does before starting
        // its request.
        loadingDialog.dismissProgress();
    }

    public void bindShop(final int ktdId) {
        showLoading();

        // The second argument is passed as 0. The bound ids are only logged here; the shop data
        // itself comes from loadShopInfo.
        Subscription subscription = AccountApi.getInstance().getAccountRemote().bindShop(ktdId, 0)
                .subscribe(new ContextSubscriber<AccountInfo>(view.getContext()) {
                    @Override
                    public void onNext(AccountInfo accountInfo) {
                        ZanLog.info("ShopSelectPresenter", "bind shop success ktdid : %d, deptid : %d", accountInfo.kdtId, accountInfo.deptId);
                        // Loading is left on here, because loadShopInfo's callbacks hide it.
                        loadShopInfo();
                    }

                    @Override
                    public void onNetError(NetException e) {
                        super.onNetError(e);
                        hideLoading();

                        ZanLog.error("ShopSelectPresenter", e, "bind shop failure");
                        ZanLog.info("ShopSelectPresenter", "bind shop failure code : %d, message : %s", e.code, e.getMessage());
                        view.onShopBindError();
                    }
                });
        subscriptions.add(subscription);
    }

    public void setView(@NonNull ShopSelectView view) {
        this.view = view;
    }

    @Override
    public void attach(@NonNull IView view) {
        setView((ShopSelectView) view);
    }

    @Override
    public void detach() {
        // Stops whichever request of the chain is pending, so no callback reaches the departing
        // view.
        subscriptions.clear();
        if (loadingDialog != null) {
            // Dismissed at once: a posted dismiss would run after the activity's windows are gone.
            loadingDialog.dispatchMessage(loadingDialog.obtainMessage(2));
        }
    }

    public interface ShopSelectView extends IView {
        void onShopInfoLoaded();

        void onShopBindError();
    }
}
