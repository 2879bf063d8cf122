package com.youzan.meiye.base.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.youzan.meiye.base.presenter.IPresenter;
import com.youzan.meiye.base.presenter.IView;

/**
 * 标准MVP的使用范式
 * @param <T> Presenter 的类型
 */
public abstract class MvpFragment<T extends IPresenter> extends BaseFragment implements IView {

    private T presenter;
    private rx.subscriptions.CompositeSubscription subscriptions;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // presenter is set in onCreate(Bundle). If that has not run yet, nothing is attached here. Each
        // new view creation attaches it again.
        if (presenter != null) {
            presenter.attach(this);
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
    }

    protected abstract T createPresenter();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Lets the presenter release its view reference.
        if (presenter != null) {
            presenter.detach();
        }
        if (subscriptions != null) {
            subscriptions.clear();
        }
    }
}
