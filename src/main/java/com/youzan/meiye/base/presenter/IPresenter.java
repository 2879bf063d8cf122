/*
 * Presenter contract: attach binds a non-null view and detach releases it.
 */
package com.youzan.meiye.base.presenter;

import android.support.annotation.NonNull;

public interface IPresenter<V extends IView> {
    void attach(@NonNull V view);

    void detach();
}
