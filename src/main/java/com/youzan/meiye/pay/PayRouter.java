/*
 * Publishes payment actions as static @Call entry points for the router library. These are
 * fetching terminal settings for the ID from SwipeCardUtil.getDeviceSN, and triggering an upload
 * of pending swipe-card results.
 */
package com.youzan.meiye.pay;

import com.youzan.meiye.common.utils.SwipeCardUtil;
import com.youzan.meiye.pay.gathering.SwipeCardSuccessPresenter;
import com.youzan.meiye.payapi.PayApi;
import com.youzan.meiye.payapi.model.PosSetting;
import com.youzan.router.annotation.Call;

import rx.Observable;

public class PayRouter {
    @Call
    public static Observable<PosSetting> getPosSetting() {
        return PayApi.INSTANCE.getPosSetting(SwipeCardUtil.getDeviceSN());
    }

    @Call
    public static void tempPay() {

    }

    @Call
    public static void uploadSwipeCardResult(){
        // Returns nothing. uploadPending skips the work on its own if a run is active and has not
        // yet timed out.
        SwipeCardSuccessPresenter.uploadPending();
    }
}
