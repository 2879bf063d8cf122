/*
 * Hosts a WebViewFragment inside an activity with a custom top bar of back, close, title and
 * action controls. Views are bound in the overridden setContentView, so they exist before onCreate
 * reads the intent's title and shows the fragment with the extras. The fragment reports page
 * events through PageListener, and each report stores the WebView that back navigation and
 * onDestroy use. WebToolbar calls set the action text and its click handler.
 */
package com.youzan.meiye.common.web;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youzan.meiye.base.utils.StringUtil;
import com.youzan.meiye.base.AppHolder;
import com.youzan.meiye.common.R;
import com.youzan.meiye.common.base.BaseActivity;

/**
 * Web Activity
 *
 */
public class ZanWebViewActivity extends BaseActivity implements WebToolbar, WebViewFragment.PageListener {

    /**
     * url and title come from the intent extras WEB_VIEW_URL and WEB_VIEW_TITLE.
     */
    private String url;
    private String title;
    /**
     * Taken from page callbacks rather than created here. It stays null until the fragment reports
     * its first page event.
     */
    protected WebView webView;
    ProgressBar progressBar;
    RelativeLayout topBar;
    TextView titleView;
    ImageView backButton;
    ImageView closeButton;
    TextView actionView;
    /**
     * Kept apart from actionView's own listener so it can be replaced at any time. It is called
     * only while the action text is non-empty.
     */
    private View.OnClickListener actionClickListener;

    @Override
    public void setActionClickListener(View.OnClickListener listener) {
        this.actionClickListener = listener;
    }

    @Override
    public void onProgress(WebView view, int newProgress) {
        webView = view;
        if (progressBar != null) {
            progressBar.setProgress(newProgress);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        webView = view;
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        webView = view;
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Null or empty text hides the action view rather than showing a blank button. Calls made
     * before initViews has run are ignored.
     */
    @Override
    public void setActionText(String text) {
        if (actionView != null) {
            if (TextUtils.isEmpty(text)) {
                actionView.setVisibility(View.GONE);
            } else {
                actionView.setVisibility(View.VISIBLE);
                actionView.setText(text);
            }

        }
    }

    @Override
    public void onTitle(String title) {
        // Unlike the other callbacks this one has no null check, so it depends on setContentView
        // having bound titleView first.
        this.titleView.setText(title);
    }

    protected void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.activity_web_view_progress_bar);
        topBar = (RelativeLayout) findViewById(R.id.rl_top);
        titleView = (TextView) findViewById(R.id.webview_title);
        backButton = (ImageView) findViewById(R.id.webview_back);
        closeButton = (ImageView) findViewById(R.id.webview_close);
        actionView = (TextView) findViewById(R.id.webview_action);

        // The debug configuration uses a white bar, the hd icons and a centered title. Otherwise
        // the toolbar background and the standard icons are used. Text colours are the same in
        // both cases.
        if (AppHolder.getInstance().isDebugConfig()) {
            topBar.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.white, null));
            backButton.setImageResource(R.drawable.base_ic_hd_back);
            closeButton.setImageResource(R.drawable.base_ic_hd_close);
            titleView.setTextColor(ContextCompat.getColor(this, R.color
                    .text_normal));
            actionView.setTextColor(ContextCompat.getColor(this, R.color
                    .text_normal));
            titleView.setGravity(Gravity.CENTER);
        } else {
            topBar.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.base_toolbar_bg, null));
            backButton.setImageResource(R.drawable.base_ic_back);
            closeButton.setImageResource(R.drawable.base_ic_close);
            titleView.setTextColor(ContextCompat.getColor(this, R.color
                    .text_normal));
            actionView.setTextColor(ContextCompat.getColor(this, R.color
                    .text_normal));
        }


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back goes through onBackPressed, so it steps back through web history first.
                // Close finishes the activity at once.
                onBackPressed();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty-text check stops a hidden or blank action from firing the listener.
                if (actionClickListener != null &&
                        !TextUtils.isEmpty(actionView.getText().toString())) {
                    actionClickListener.onClick(actionView);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Steps back through page history until none is left, then falls back to the normal
        // activity back behaviour.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_view);

        Intent intent = getIntent();
        url = intent.getStringExtra("WEB_VIEW_URL");
        title = intent.getStringExtra("WEB_VIEW_TITLE");

        if (StringUtil.isNotBlank(title)) {
            titleView.setText(title);
        }

        // Passes the whole extras bundle, URL included, to the fragment placed in
        // web_view_content.
        getPresenter().show(WebViewFragment.class, R.id.web_view_content, intent.getExtras());
    }

    @Override
    protected void onDestroy() {
        // Stops loading and destroys the stored WebView before super.onDestroy. Nothing happens
        // here if no page event ever arrived.
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void setContentView(@LayoutRes int id) {
        super.setContentView(id);
        // Binding views right after inflation is what lets onCreate set the title, so both
        // overloads must keep this call.
        initViews();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initViews();
    }
}
