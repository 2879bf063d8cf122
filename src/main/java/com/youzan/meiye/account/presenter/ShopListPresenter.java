/*
 * Requests the shop list from the account remote and passes it to a ShopListView, or reports a
 * load failure. loadShopList needs the view already attached, since the subscriber is built from
 * its context. A result is delivered only while a view is set and its context, cast to Activity,
 * is not finishing. detach ends the request by unsubscribing the shared composite.
 */
package com.youzan.meiye.account.presenter;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.youzan.meiye.accountapi.AccountApi;
import com.youzan.meiye.accountapi.model.ShopInfo;
import com.youzan.meiye.base.presenter.IPresenter;
import com.youzan.meiye.base.presenter.IView;
import com.youzan.mobile.zannet.exception.NetException;
import com.youzan.mobile.zannet.f.ProgressSubscriber;
import com.youzan.mobile.zanlog.ZanLog;

import java.util.ArrayList;

import rx.Subscription;

/**
 * 类描述: 获取门店列表
 */
public class ShopListPresenter implements IPresenter {
    private rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();
    private ShopListView view;

    public void loadShopList() {
        Subscription subscription = AccountApi.getInstance().getAccountRemote().getShopList()
                .subscribe(new ProgressSubscriber<ArrayList<ShopInfo>>(view.getContext()) {
                    @Override
                    public void onNetError(NetException e) {
                        super.onNetError(e);
                        ZanLog.error("GetOfflineShopListPresenter", e, "getshoplist failure");
                        ZanLog.info("GetOfflineShopListPresenter", "getshoplist failure code : %d, message : %s", e.code, e.getMessage());
                        view.showLoadError();
                    }

                    @Override
                    public void onNext(ArrayList<ShopInfo> shopInfos) {
                        // A null list is logged with size 0 and still passed on, so the view must
                        // accept null.
                        ZanLog.info("GetOfflineShopListPresenter", "getshoplist success shop size : %d", shopInfos != null ? shopInfos.size() : 0);
                        if (view == null)
                            return;
                        // The view's context must be an Activity or this cast throws.
                        Activity activity = (Activity) view.getContext();
                        if (activity.isFinishing())
                            return;
                        view.showShopList(shopInfos);
                    }
                });
        subscriptions.add(subscription);
    }

    public void setView(@NonNull ShopListView view) {
        this.view = view;
    }

    @Override
    public void attach(@NonNull IView view) {
        setView((ShopListView) view);
    }

    @Override
    public void detach() {
        // unsubscribe, unlike clear, also makes the composite drop anything added later at once,
        // so a loadShopList after detach has no effect on this instance.
        subscriptions.unsubscribe();
    }

    public interface ShopListView extends IView {
        void showShopList(ArrayList<ShopInfo> shopInfos);

        void showLoadError();
    }
}
