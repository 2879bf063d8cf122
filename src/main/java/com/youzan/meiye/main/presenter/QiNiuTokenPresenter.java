/*
 * Fetches an upload token from the repository inside a progress subscriber bound to the view's
 * context, and passes the token string to the view. A network failure is only logged and the view
 * is not notified, so callers get no callback on failure. The view must be attached before
 * fetchUploadToken, because its context is read while the subscriber is built. detach clears the
 * pending request.
 */
package com.youzan.meiye.main.presenter;

import android.support.annotation.NonNull;

import com.youzan.meiye.base.presenter.IPresenter;
import com.youzan.meiye.base.presenter.IView;
import com.youzan.meiye.base.utils.JsonUtil;
import com.youzan.meiye.common.model.qiniu.UploadToken;
import com.youzan.meiye.main.api.UploadTokenRepository;
import com.youzan.mobile.zanlog.ZanLog;
import com.youzan.mobile.zannet.exception.NetException;
import com.youzan.mobile.zannet.f.ProgressSubscriber;

public class QiNiuTokenPresenter implements IPresenter {

    private rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();

    private String tag = "QiNiuTokenPresenter";

    private QiNuTokenView view;

    public void fetchUploadToken() {
         subscriptions.add(UploadTokenRepository.getUploadToken()
                 .subscribe(new ProgressSubscriber<UploadToken>(view.getContext()) {
                     public void handleUploadToken(final UploadToken uploadToken) {
                         ZanLog.info(tag, "获取QiNToken Data = " + JsonUtil.toJson(uploadToken));
                         // The outer presenter's view receives only the token string, not the
                         // whole response object.
                         QiNiuTokenPresenter.this.view.onUploadTokenLoaded(uploadToken.uploadToken);
                     }

                     @Override
                     public void onNetError(NetException e) {
                         super.onNetError(e);
                         // Only logged. No view method is called, so any UI waiting for a token
                         // gets no callback.
                         ZanLog.error(tag, e, "获取QiNToken " + "失败");
                     }

                     @Override
                     public void onNext(UploadToken uploadToken) {
                         handleUploadToken(uploadToken);
                     }
                 }));
    }

    public void setView(@NonNull QiNuTokenView view) {
        this.view = view;
    }

    @Override
    public void attach(@NonNull IView view) {
        // Requires a QiNuTokenView, or the cast throws ClassCastException.
        setView((QiNuTokenView) view);
    }

    @Override
    public void detach() {
        subscriptions.clear();
    }

    public interface QiNuTokenView extends IView {
        void onUploadTokenLoaded(String token);
    }
}
