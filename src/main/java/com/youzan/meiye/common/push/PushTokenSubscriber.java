/*
 * Receives push token events as an RxJava action. call casts the event and passes it to
 * uploadToken, which stores a non-empty token locally. It then asks the account remote to upload
 * the device token and logs success or failure.
 */
package com.youzan.meiye.common.push;

import android.text.TextUtils;

import com.youzan.meiye.accountapi.AccountApi;
import com.youzan.meiye.base.utils.JsonUtil;
import com.youzan.mobile.zanlog.ZanLog;
import com.youzan.mobile.zannet.exception.NetException;
import com.youzan.mobile.zannet.f.SilentSubscriber;
import com.youzan.zanpush.PushTokenEvent;

import rx.functions.Action1;

public class PushTokenSubscriber implements Action1 {

    public void uploadToken(PushTokenEvent event) {
        if (event != null) {
            final String token = event.token;
            ZanLog.info("PushToken", "push token = " + token);
            // Null events and empty tokens are skipped without storing or uploading anything.
            if (!TextUtils.isEmpty(token)) {
                // Saving comes before the upload call, which is given no token argument.
                AccountApi.getInstance().getStore().saveDeviceToken(token);
                AccountApi.getInstance().getAccountRemote().uploadDeviceToken().subscribe(
                        new SilentSubscriber<Object>() {
                            @Override
                            public void onNetError(NetException e) {
                                super.onNetError(e);
                                ZanLog.error("PushToken", e, "getSessionApi().sendPushInfo() ");
                            }

                            @Override
                            public void onNext(Object object) {
                                super.onNext(object);
                                ZanLog.info("PushToken", "getSessionApi().sendPushInfo()" + JsonUtil.toJson(object));
                            }
                        });
            }
        }
    }

    @Override
    public void call(Object object) {
        // Any object that is not a PushTokenEvent fails the cast with a ClassCastException.
        uploadToken((PushTokenEvent) object);
    }

}
