/*
 * A base fragment that wraps each subclass's content in a shared root layout with loading and
 * error layouts, and reports page start and end to analytics on resume and pause. onCreateView
 * first calls initParams. It then inflates the root and fills its content frame from
 * getContentLayoutRes, or from createContentView when that id is not positive. onViewCreated then
 * calls initViews and initData, so both can use getViewFinder. Tapping the error layout calls
 * onRetry, which does nothing unless a subclass overrides it.
 */
package com.youzan.meiye.base.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.youzan.meiye.base.R;
import com.youzan.meiye.base.ViewFinder;
import com.youzan.mobile.analytics.Analytics;

public abstract class BaseFragment extends Fragment {
    /**
     * The simple class name of the runtime subclass, used as the analytics page name.
     */
    public final String tag = getClass().getSimpleName();

    private RelativeLayout loadingLayout;
    private RelativeLayout errorLayout;
    private FrameLayout contentFrame;

    private ViewFinder viewFinder;

    @Override
    public void onResume() {
        super.onResume();
        Context context = getContext();
        if (context != null) {
            // Skipped while the fragment has no context.
            Analytics.getInstance().onPageStart(context, tag);
        }
    }

    /**
     * 初始化参数等
     */
    protected abstract void initParams();

    /**
     * 初始化控件等
     */
    protected abstract void initViews();

    /**
     * 初始化数据等
     */
    protected abstract void initData();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initParams();
        // Inflated with a null parent, so the layout parameters of the XML root are dropped; the
        // fragment's container attaches the returned view.
        RelativeLayout rootView = (RelativeLayout) inflater.inflate(R.layout.fragment_abs_base, null);
        contentFrame = (FrameLayout) rootView.findViewById(R.id.activity_abs_back_content_frame);
        // A positive layout id takes precedence. createContentView is used only when the id is 0
        // or negative, and a null view from it leaves the frame empty.
        if (getContentLayoutRes() > 0) {
            inflater.inflate(getContentLayoutRes(), contentFrame, true);
        } else {
            View contentView = createContentView();
            if (contentView != null) {
                contentFrame.addView(contentView);
            }
        }

        // The finder is rooted at the whole root layout, so it finds ids in both the wrapper and
        // the content.
        viewFinder = new ViewFinder(rootView);
        loadingLayout = (RelativeLayout) getViewFinder().findView(R.id.activity_abs_back_loading_layout);
        errorLayout = (RelativeLayout) getViewFinder().findView(R.id.activity_abs_back_load_error_layout);
        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRetry();
            }
        });
        return rootView;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        initData();
    }

    protected ViewFinder getViewFinder() {
        return viewFinder;
    }

    protected void onRetry() {

    }

    protected View createContentView() {
        return null;
    }

    @LayoutRes
    protected abstract int getContentLayoutRes();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getContext() != null) {
            Analytics.getInstance().onPageEnd(getContext(), tag);
        }
    }
}
