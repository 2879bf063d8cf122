/*
 * Hides the toolbar and its divider line right after RxActivity's onCreate, which has already run
 * initViews and initData.
 */
package com.youzan.meiye.common.base;

import android.os.Bundle;
import android.support.annotation.Nullable;

public abstract class NoToolbarActivity extends RxActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideToolbar();
    }
}
