/*
 * Provides the shared activity base. It feeds a LifecycleRegistry from the activity callbacks so
 * observers see ON_CREATE through ON_DESTROY, logs the incoming intent in onCreate and
 * onNewIntent, and applies a fixed screen orientation. It also hides the soft keyboard when a tap
 * ends outside the focused EditText, and offers a click helper that drops repeat clicks within two
 * seconds. It creates a FragmentSwitcher before super.onCreate and a ViewFinder after it;
 * subclasses reach them through getPresenter and getViewFinder.
 */
package com.youzan.meiye.common.base;

import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.youzan.meiye.base.AppHolder;
import com.youzan.meiye.base.utils.IntentDumper;
import com.youzan.mobile.zanlog.ZanLog;

import java.util.concurrent.TimeUnit;

public class BaseActivity extends android.support.v7.app.AppCompatActivity implements android.arch.lifecycle.LifecycleRegistryOwner {

    private final android.arch.lifecycle.LifecycleRegistry lifecycleRegistry = new android.arch.lifecycle.LifecycleRegistry(this);
    /**
     * Simple class name of the runtime subclass, used as the log tag.
     */
    protected String logTag = getClass().getSimpleName();
    /**
     * Evaluated at construction: sensor landscape when AppHolder reports debug config, sensor
     * portrait otherwise. A subclass may reassign it before onCreate applies it.
     */
    protected int orientation = AppHolder.getInstance()
            .isDebugConfig() ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
    private FragmentSwitcher presenter;
    private ViewFinder viewFinder;

    /**
     * Returns true only when the focused view is an EditText and the touch lies outside its window
     * bounds; a null or non-EditText focus gives false. Example: an EditText at (100, 200) sized
     * 300x50 covers x from 100 to 400 and y from 200 to 250, so a tap at (120, 260) returns true.
     * The comparisons are strict, so a tap exactly on an edge also counts as outside.
     */
    private boolean shouldHideKeyboard(View v, MotionEvent event) {
        boolean hideFlag = false;
        if ((v != null) && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            //判断是否是点击的Edittext区域 如果是 则不隐藏 反之隐藏
            hideFlag = !(((event.getX() > left) && (event.getX() < right)) && ((event.getY() > top)
                    && (event.getY() < bottom)));
        }
        return hideFlag;
    }

    protected void bindDebouncedClick(View v, rx.functions.Action1<Object> onNext) {
        // throttleFirst passes the first click and drops any further clicks in the following 2
        // seconds. The returned Subscription is discarded here.
        com.jakewharton.rxbinding.view.RxView.clicks(v).throttleFirst(2L, TimeUnit.SECONDS).subscribe(onNext);
    }

    protected void openActivity(Class<?> aClass, Bundle bundle) {
        Intent intent = new Intent(this, aClass);
        // A null bundle starts the activity with no extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            View v = getCurrentFocus();
            // shouldHideKeyboard returns true only for a non-null EditText, so v is non-null here.
            if (shouldHideKeyboard(v, ev)) {
                InputMethodManager imm = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                v.clearFocus();
            }
            // After the keyboard check, ACTION_UP goes through the normal AppCompatActivity
            // dispatch.
            return super.dispatchTouchEvent(ev);
        } else {
            // Every other action skips AppCompatActivity's dispatchTouchEvent. The event goes
            // straight to the window's view hierarchy and falls back to onTouchEvent when no view
            // consumes it.
            if (getWindow().superDispatchTouchEvent(ev)) {
                return true;
            }
            return onTouchEvent(ev);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        presenter = new FragmentSwitcher(getSupportFragmentManager());
        super.onCreate(savedInstanceState);
        ZanLog.info(logTag, "onCreate Intetn Data= " + IntentDumper.dump(getIntent()));
        // Searches this activity's window, so it finds views only after setContentView.
        viewFinder = new ViewFinder(this);
        setRequestedOrientation(orientation);
        // Each lifecycle callback reports its event to the registry after calling super;
        // getLifecycle hands this registry to observers.
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ZanLog.info(logTag, "onNewIntent Intetn Data= " + IntentDumper.dump(intent));
    }

    @Override
    protected void onPause() {
        super.onPause();
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // super is not called, so no instance state is saved
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
    }

    @Override
    protected void onStop() {
        super.onStop();
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
    }

    /**
     * Null until onCreate has run.
     */
    public FragmentSwitcher getPresenter() {
        return presenter;
    }

    @Override
    public android.arch.lifecycle.LifecycleRegistry getLifecycle() {
        return lifecycleRegistry;
    }

    protected ViewFinder getViewFinder() {
        return viewFinder;
    }
}
