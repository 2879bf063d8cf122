/*
 * Wraps each fragment's own layout in a shared shell with loading and error overlays, in the same
 * way as the activity base. onCreateView inflates the shell, puts getLayoutResId's layout into its
 * content frame, builds a ViewFinder over the shell and hooks the error overlay to onErrorRetry.
 * onViewCreated then calls initData before initViews. Arguments are logged when the fragment is
 * created and whenever it becomes visible to the user. The overlay methods and getViewFinder need
 * onCreateView to have run.
 */
package com.youzan.meiye.common.base;

import android.arch.lifecycle.Lifecycle;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.youzan.meiye.base.utils.IntentDumper;
import com.youzan.meiye.common.R;
import com.youzan.mobile.zanlog.ZanLog;

public abstract class BaseFragment extends Fragment implements android.arch.lifecycle.LifecycleRegistryOwner {
    public final String logTag = getClass().getSimpleName();
    private ViewFinder viewFinder;
    private RelativeLayout loadingLayout;
    private RelativeLayout errorLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without the container as parent, so the shell root's own layout params are not
        // applied; the fragment manager attaches the returned view.
        RelativeLayout container_layout = (RelativeLayout) inflater.inflate(R.layout.fragment_abs_base, null);
        FrameLayout frameLayout = container_layout.findViewById(R.id.activity_abs_back_content_frame);
        // No 0 check here, unlike BackToolbarActivity, so getLayoutResId must return a real
        // layout.
        inflater.inflate(getLayoutResId(), frameLayout, true);
        // Scoped to the shell view, so lookups find both the overlays and the views of the
        // subclass layout.
        viewFinder = new ViewFinder(container_layout);
        loadingLayout = getViewFinder().findView(R.id.activity_abs_back_loading_layout);
        errorLayout = getViewFinder().findView(R.id.activity_abs_back_load_error_layout);
        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onErrorRetry();
            }
        });
        return container_layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ZanLog.info(logTag, "onCreate Data=" + IntentDumper.dump(getArguments()));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initData runs before initViews here, the reverse of RxActivity.
        initData();
        initViews();
    }

    protected abstract void initViews();

    @LayoutRes
    protected abstract int getLayoutResId();

    protected ViewFinder getViewFinder() {
        return viewFinder;
    }

    /**
     * Empty by default: a tap on the error overlay changes nothing unless the subclass acts.
     */
    protected void onErrorRetry() {

    }

    /**
     * 显示错误信息
     */
    protected void showErrorView() {
        loadingLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 显示正在加载信息
     */
    protected void showLoadingView() {
        loadingLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
    }

    /**
     * 隐藏错误信息和正在加载布局
     */
    protected void hideStatusViews() {
        loadingLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Logs the arguments only when the hint turns true, as when a ViewPager adapter makes this
        // page the current one.
        if (isVisibleToUser) {
            ZanLog.info(logTag, "UserVisibleHint Data=" + IntentDumper.dump(getArguments()));
        }
    }

    protected abstract void initData();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public android.arch.lifecycle.LifecycleRegistry getLifecycle() {
        // the support Fragment's own registry, which its lifecycle drives
        return (android.arch.lifecycle.LifecycleRegistry) super.getLifecycle();
    }
}
