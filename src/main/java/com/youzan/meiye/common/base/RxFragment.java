package com.youzan.meiye.common.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.youzan.meiye.base.presenter.IView;
import com.youzan.meiye.base.utils.LifePresenterHelper;

public abstract class RxFragment extends BaseFragment implements IView {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initPresenter runs before presenters attach, the reverse of RxActivity. BaseFragment's
        // initData and initViews run later, in onViewCreated.
        initPresenter();
        LifePresenterHelper.attachPresenters(this);
    }

    /**
     * 事件集合
     */
    private rx.subscriptions.CompositeSubscription compositeSubscription;

    /**
     * Final so subclasses cannot bypass the lazy creation.
     */
    protected final rx.subscriptions.CompositeSubscription getCompositeSubscription() {
        if (compositeSubscription == null) {
            compositeSubscription = new rx.subscriptions.CompositeSubscription();
        }
        return compositeSubscription;
    }

    protected abstract void initPresenter();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LifePresenterHelper.detachPresenters(this);
        if (compositeSubscription != null) {
            compositeSubscription.clear();
        }
    }

}
