/*
 * Builds an activity screen from a shell layout (getContentLayoutId) that holds a toolbar, a
 * loading overlay and an error overlay, and inflates the subclass layout (getContainerLayoutId)
 * into the shell's content frame. onCreate makes the toolbar the support action bar. Its
 * navigation clicks pass through onNavigationClicked and onBackClicked to onBackPressed unless
 * isBackInterceptEnabled says otherwise, and its menu clicks go to onOptionsItemSelected. The show
 * and hide methods toggle the two overlays, and a tap on the error overlay calls onErrorRetry. The
 * toolbar and overlay fields are null until onCreate has run, so these methods and setTitle need
 * onCreate first.
 */
package com.youzan.meiye.common.base;

import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.youzan.meiye.base.AppHolder;
import com.youzan.meiye.common.R;
import com.youzan.meiye.common.widget.CenterTitleToolBar;

public abstract class BackToolbarActivity extends BaseActivity {

    protected CenterTitleToolBar toolbar;

    protected RelativeLayout loadingLayout;

    protected RelativeLayout errorLayout;

    /**
     * 设置内容的布局
     */
    @LayoutRes
    protected abstract int getContentLayoutId();

    /**
     * 是否拦截导航栏点击回退
     *
     * @return 是否拦截点击回退
     */
    protected boolean isBackInterceptEnabled() {
        // Default false: the navigation button then behaves like the back key. Returning true
        // makes onBackClicked do nothing.
        return false;
    }

    /**
     * 导航栏点击的处理
     */
    protected void onBackClicked() {
        if (!isBackInterceptEnabled()) {
            onBackPressed();
        }
    }

    /**
     * 显示错误信息
     */
    protected void showErrorView() {
        // Across these three methods at most one of the two overlays is VISIBLE at a time.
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

    /**
     * 填充我自己的view布局
     */
    @LayoutRes
    protected abstract int getContainerLayoutId();

    @CallSuper
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater layoutInflater = getLayoutInflater();
        // Inflated with no parent, so the shell root's layout params are not applied; the view is
        // attached only by setContentView at the end of onCreate.
        View view = layoutInflater.inflate(getContentLayoutId(), null);
        // A return of 0 means there is no subclass layout, and the content frame stays empty.
        if (getContainerLayoutId() != 0) {
            FrameLayout frameLayout = view.findViewById(R.id.activity_abs_back_content_frame);
            layoutInflater.inflate(getContainerLayoutId(), frameLayout, true);
        }
        toolbar = view.findViewById(R.id.activity_abs_back_toolbar);
        // The toolbar becomes the action bar so options menus appear on it. The built-in title is
        // turned off because titles are written to the CenterTitleToolBar directly in setTitle.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        //设置导航栏按钮
        if (AppHolder.getInstance()
                .isDebugConfig()) {
            toolbar.setNavigationIcon(R.mipmap.base_ic_hd_back);
        } else {
            toolbar.setNavigationIcon(R.drawable.selector_toolbar_back_bg);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 监听导航栏（返回按钮）的点击事件

                onNavigationClicked();
            }
        });

        //设置Title
        CharSequence title = getTitle();
        // Reapplies the activity's current title so it reaches the toolbar through the overridden
        // setTitle. An empty title leaves the toolbar untouched.
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }

        // 设置工具栏按钮菜单监听
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            // Menu clicks take the ordinary options-item path, so subclasses handle them in
            // onOptionsItemSelected as with a normal action bar.
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // 监听工具栏按钮的点击事件
                return onOptionsItemSelected(item);
            }
        });

        loadingLayout = view.findViewById(R.id.activity_abs_back_loading_layout);

        errorLayout = view.findViewById(R.id.activity_abs_back_load_error_layout);
        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onErrorRetry();
            }
        });

        //填充为我们自己的view
        setContentView(view);
    }

    /**
     * Entry point for navigation clicks. Override it to replace the whole chain, or override
     * onBackClicked to keep the intercept check.
     */
    public void onNavigationClicked() {
        onBackClicked();
    }

    /**
     * Subclasses that start a reload here must call super so the loading overlay replaces the
     * error overlay.
     */
    @CallSuper
    protected void onErrorRetry() {
        showLoadingView();
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        // Sets both the activity title and the toolbar title; the toolbar must already exist.
        toolbar.setTitle(titleId);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        toolbar.setTitle(title);
    }

    protected CenterTitleToolBar getToolbar() {
        return toolbar;
    }
}
