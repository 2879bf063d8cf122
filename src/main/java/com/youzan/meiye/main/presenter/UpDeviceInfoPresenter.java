/*
 * Uploads the device token through the account remote with a silent subscriber. Both the response
 * and network errors go only to the log. The request is held in a composite subscription that
 * detach clears.
 */
package com.youzan.meiye.main.presenter;

import android.support.annotation.NonNull;

import com.youzan.meiye.accountapi.AccountApi;
import com.youzan.meiye.base.presenter.IPresenter;
import com.youzan.meiye.base.presenter.IView;
import com.youzan.meiye.base.utils.JsonUtil;
import com.youzan.mobile.zanlog.ZanLog;
import com.youzan.mobile.zannet.exception.NetException;
import com.youzan.mobile.zannet.f.SilentSubscriber;

public class UpDeviceInfoPresenter implements IPresenter<IView> {

    private IView view;

    private rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();

    private String tag = "UpDeviceInfoPresenter";

    public void uploadDeviceInfo() {

        // No view method is called on success or failure. The outcome is visible only in the log
        // under this presenter's tag.
        subscriptions.add(AccountApi.getInstance().getAccountRemote()
          .uploadDeviceToken()
          .subscribe(new SilentSubscriber<Object>() {
              @Override
              public void onNext(final Object o) {
                  super.onNext(o);
                  // Serializes the whole response to JSON for the log line, whatever object type
                  // the remote returns.
                  ZanLog.info(tag, "upDeviceInfo onNext" + JsonUtil.toJson(o));
              }

              @Override
              public void onNetError(final NetException e) {
                  super.onNetError(e);
                  ZanLog.error(tag, e, "upDeviceInfo error");
              }
          }));
    }

    @Override
    public void attach(@NonNull IView view) {
        this.view = view;
    }

    @Override
    public void detach() {
        // Unsubscribes an upload still in flight, so its log callbacks no longer run after detach.
        subscriptions.clear();
    }
}
