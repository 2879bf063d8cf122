/*
 * Fetches the latest app version and passes the result, together with the caller's force flag
 * unchanged, to the view. A network failure is only logged and the view is not called. Unlike the
 * progress-based presenters, this one reads the view only when a result arrives, so the view must
 * be set by then. detach clears the pending request.
 */
package com.youzan.meiye.main.presenter;

import android.support.annotation.NonNull;

import com.youzan.meiye.base.presenter.IPresenter;
import com.youzan.meiye.base.presenter.IView;
import com.youzan.meiye.base.utils.JsonUtil;
import com.youzan.meiye.common.http.service2.AppVersionService;
import com.youzan.meiye.common.model.VersionInfo;
import com.youzan.mobile.zanlog.ZanLog;
import com.youzan.mobile.zannet.exception.NetException;
import com.youzan.mobile.zannet.f.SilentSubscriber;

public class VersionCheckPresenter implements IPresenter {

    private VersionCheckView view;

    private String tag = "VersionCheckPresenter";

    private rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();

    public VersionCheckPresenter() {}

    public void setView(@NonNull VersionCheckView view) {
        this.view = view;
    }

    /**
     * force is not used in the request itself. It is captured and handed back to the view with the
     * result, for example checkVersion(true) leads to onVersionChecked(true, info).
     */
    public void checkVersion(final boolean force) {
         subscriptions.add(new AppVersionService().fetchLatestVersion()
                 .subscribe(new SilentSubscriber<VersionInfo>() {
                     public void handleVersionInfo(final VersionInfo versionInfo) {
                         ZanLog.info(tag, "检测版本更新 Data = " + JsonUtil.toJson(versionInfo));
                         // The view is read at result time. If none has been set, this throws a
                         // NullPointerException inside the subscriber.
                         view.onVersionChecked(force, versionInfo);
                     }

                     @Override
                     public void onNetError(NetException e) {
                         super.onNetError(e);
                         // Only logged. The view gets no callback, so any forced check simply
                         // produces no response on failure.
                         ZanLog.error(tag, e, "检测版本更新 " + "失败");
                     }

                     @Override
                     public void onNext(VersionInfo versionInfo) {
                         handleVersionInfo(versionInfo);
                     }
                 }));
    }

    @Override
    public void attach(@NonNull IView view) {
        // Requires a VersionCheckView, or the cast throws ClassCastException.
        setView((VersionCheckView) view);
    }

    @Override
    public void detach() {
        subscriptions.clear();
    }

    public interface VersionCheckView extends IView {
        void onVersionChecked(boolean force, VersionInfo versionInfo);
    }
}
