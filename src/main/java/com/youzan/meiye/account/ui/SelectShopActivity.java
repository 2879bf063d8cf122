/*
 * Lists the account's shops and binds the one the user taps, or binds at once when exactly one
 * shop is offered. The list comes from the EXTRA_DATA extra set by the login screen or, if that is
 * absent, from ShopListPresenter via onErrorRetry. Binding goes through ShopSelectPresenter. When
 * the shop data has loaded, the crash-report user id is set and the home route opens in a cleared
 * task. Both presenters are created in onBeforeCreate.
 */
package com.youzan.meiye.account.ui;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tencent.bugly.crashreport.CrashReport;
import com.youzan.meiye.account.R;
import com.youzan.meiye.account.presenter.ShopListPresenter;
import com.youzan.meiye.account.presenter.ShopListPresenter.ShopListView;
import com.youzan.meiye.account.presenter.ShopSelectPresenter;
import com.youzan.meiye.account.presenter.ShopSelectPresenter.ShopSelectView;
import com.youzan.meiye.accountapi.AccountApi;
import com.youzan.meiye.accountapi.model.ShopInfo;
import com.youzan.meiye.base.annotations.AutoLifePresenter;
import com.youzan.meiye.base.annotations.AutoLifePresenterClass;
import com.youzan.meiye.common.base.RxActivity;
import com.youzan.meiye.common.widget.DividerItemDecoration;
import com.youzan.mobile.zanlog.ZanLog;
import com.youzan.router.annotation.Nav;
import com.youzan.router.Navigator;
import com.youzan.titan.HeaderFooterAdapter;
import com.youzan.titan.SingleLayoutAdapter;
import com.youzan.titan.TitanRecyclerView;
import com.youzan.titan.holder.ViewHolder;
import com.youzan.titan.internal.AdapterHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述: 选择店铺界面
 */
@Nav("//account/shop_select")
@AutoLifePresenterClass
public class SelectShopActivity extends RxActivity implements ShopListView, ShopSelectView {
    @AutoLifePresenter
	ShopListPresenter shopListPresenter;
    @AutoLifePresenter
	ShopSelectPresenter shopSelectPresenter;
    /**
     * Backs the adapter; setShops refills it in place, and clicks index into it by position.
     */
    private List<ShopInfo> shops = new ArrayList<>();
    private HeaderFooterAdapter<ShopInfo> shopAdapter;

    @Override
    protected void onBeforeCreate() {
        shopSelectPresenter = new ShopSelectPresenter();
        shopListPresenter = new ShopListPresenter();
    }

    @Override
    protected int getContainerLayoutId() {
        return R.layout.account_activity_select_shop;
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        ArrayList<ShopInfo> shopInfos = intent.getParcelableArrayListExtra("EXTRA_DATA");
        // A missing extra triggers a network load through onErrorRetry instead of showing an empty
        // list.
        if (shopInfos == null) {
            onErrorRetry();
        } else {
            setShops(shopInfos);
        }
    }

    @Override
    protected void initViews() {
        setTitle("");
        getViewFinder().findView(R.id.toolbar_line).setVisibility(View.GONE);
        getToolbar().setBackgroundColor(android.support.v4.content.res.ResourcesCompat.getColor(getResources(), R.color.white, null));
        TitanRecyclerView where = (TitanRecyclerView) findViewById(R.id.select_shop_rv);
        shopAdapter = new SingleLayoutAdapter<ShopInfo>(R.layout.account_layout_select_shop_item, shops) {
            @Override
            public void bindItem(ViewHolder holder, int position, ShopInfo shop) {
                super.bindItem(holder, position, shop);

                TextView shopName = (TextView) holder.getView(R.id.select_shop_name);
                shopName.setText(shop.name);
            }
        };
        where.setLayoutManager(new LinearLayoutManager(this));
        where.setHasFixedSize(true);
        where.setAdapter(shopAdapter);
        where.addDecoration(new DividerItemDecoration(getResources().getDimensionPixelSize(R.dimen.dp_16), getContext()));
        // Every shop arrives in one list, so paging is off.
        shopAdapter.setLoadMoreEnabled(false);

        where.setOnItemClickListener(new AdapterHelper.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position, long id) {
                // The position is used as an index into shops, so it must match the order the
                // adapter shows.
                shopSelectPresenter.bindShop(shops.get(position).kdtId);
            }
        });
    }

    @Override
    public void showLoadError() {
        // A failed reload shows the base error view.
        showErrorView();
    }

    @Override
    public void onShopBindError() {
    }

    public void onOfflineChanged(boolean isOfflineAccess) {
    }

    @Override
    public void setLoading(boolean loading) {
    }

    @Override
    public void onShopInfoLoaded() {
        ZanLog.info("SelectShopActivity", "endLogin");
        // Tags crash reports with the account's yzUid before leaving for home.
        CrashReport.setUserId(AccountApi.getInstance().getStore().getYzUid());
        // NEW_TASK with CLEAR_TASK drops the login flow from the back stack, so home becomes the
        // task root.
        new Navigator.Builder(getContext()).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
               | Intent.FLAG_ACTIVITY_CLEAR_TASK).build().navigate("//home/main");
        finish();
    }

    @Override
    public void showShopList(ArrayList<ShopInfo> shopInfos) {
        // A null result keeps the current list.
        if (shopInfos != null) {
            setShops(shopInfos);
        }
    }

    /**
     * Needs shopAdapter from initViews. Example: a list holding one shop binds its kdtId at once
     * without a tap; with two or more, the user picks.
     */
    private void setShops(ArrayList<ShopInfo> shopInfos) {
        shops.clear();
        shops.addAll(shopInfos);
        shopAdapter.notifyDataSetChanged();
        hideStatusViews();
        if (shops.size() == 1) {
            shopSelectPresenter.bindShop(shops.get(0).kdtId);
        }
    }

    @Override
    protected void onErrorRetry() {
        // Base handling runs before the reload starts.
        super.onErrorRetry();
        shopListPresenter.loadShopList();
    }

    @Override
    public void onNavigationClicked() {
        // The navigation button returns to login by opening it again, since login finished itself
        // after handing over the list.
        new Navigator.Builder(this).build().navigate("//account/login");
        finish();
    }
}
