/*
 * A single callback that a view implements to show or hide a loading state.
 */
package com.youzan.meiye.base.presenter;

public interface LoadingView {
    void setLoading(boolean loading);
}
