/*
 * View contract for presenters: a non-null Context plus the loading-state callback inherited from
 * LoadingView.
 */
package com.youzan.meiye.base.presenter;

import android.content.Context;
import android.support.annotation.NonNull;

public interface IView extends LoadingView {
    @NonNull
    Context getContext();
}
