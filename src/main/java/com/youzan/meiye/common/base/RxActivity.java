/*
 * Fixes the shell layout to activity_abs_back_phone and adds presenter and subscription handling
 * to the toolbar base. onCreate calls onBeforeCreate, then the full base setup, then attaches
 * presenters, then calls initViews and initData in that order. onDestroy detaches presenters and
 * clears any subscriptions collected through getCompositeSubscription.
 */
package com.youzan.meiye.common.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.youzan.meiye.base.presenter.IView;
import com.youzan.meiye.base.utils.LifePresenterHelper;
import com.youzan.meiye.common.R;

public abstract class RxActivity extends BackToolbarActivity implements IView {

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_abs_back_phone;
    }

    /**
     * 隐藏当前的主题ToolBar
     */
    protected void hideToolbar() {
        getToolbar().setVisibility(View.GONE);
        // Found through the window-scoped ViewFinder, so this works only after setContentView in
        // onCreate.
        getViewFinder().findView(R.id.toolbar_line).setVisibility(View.GONE);
    }

    /**
     * 事件集合
     */
    private rx.subscriptions.CompositeSubscription compositeSubscription;

    protected rx.subscriptions.CompositeSubscription getCompositeSubscription() {
        // Created lazily on first use; onDestroy clears it only if it was ever created.
        if (compositeSubscription == null) {
            compositeSubscription = new rx.subscriptions.CompositeSubscription();
        }
        return compositeSubscription;
    }

    /**
     * 设置toolbar 颜色
     */
    protected void setToolbarColor(@ColorInt int color) {
        getToolbar().setBackgroundColor(color);
        getViewFinder().findView(R.id.toolbar_line).setVisibility(View.GONE);
    }

    @NonNull
    @Override
    public Context getContext() {
        return this;
    }

    protected abstract void initViews();

    protected abstract void initData();

    /**
     * 在super.onCreate() 前调用
     */
    protected void onBeforeCreate() {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs before any base setup, including the orientation and FragmentSwitcher set in
        // BaseActivity.
        onBeforeCreate();
        super.onCreate(savedInstanceState);
        LifePresenterHelper.attachPresenters(this);
        initViews();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LifePresenterHelper.detachPresenters(this);
        if (compositeSubscription != null) {
            // clear unsubscribes and removes every member but leaves the CompositeSubscription
            // open for new ones.
            compositeSubscription.clear();
        }
    }
}
