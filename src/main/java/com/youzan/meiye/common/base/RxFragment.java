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
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Attached with each new view, as they are detached in onDestroyView: a fragment that comes
        // back from the back stack gets a new view without onCreate.
        LifePresenterHelper.attachPresenters(this);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initPresenter runs before presenters attach, the reverse of RxActivity. They attach in
        // onCreateView; BaseFragment's initData and initViews run later, in onViewCreated.
        initPresenter();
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
