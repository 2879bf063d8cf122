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
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        // initData2 runs before presenters attach, the reverse of RxActivity. BaseFragment's
        // initData and initViews ran earlier, in onViewCreated.
        initData2();
        LifePresenterHelper.attachPresenters(this);
    }

    /**
     * 事件集合
     */
    private rx.f.b compositeSubscription;

    /**
     * Final so subclasses cannot bypass the lazy creation.
     */
    protected final rx.f.b getCompositeSubscription() {
        if (compositeSubscription == null) {
            compositeSubscription = new rx.f.b();
        }
        return compositeSubscription;
    }

    protected abstract void initData2();

    @Override
    public void i() {
        super.i();
        LifePresenterHelper.detachPresenters(this);
        if (compositeSubscription != null) {
            compositeSubscription.a();
        }
    }

}
