/*
 * Uploads locally stored swipe-card payment and recharge outcomes that are not yet on the server,
 * using one shared instance. uploadPending first checks whether a run may start.
 * uploadSwipeCardList then loads the not-uploaded records from SwipeCardHistory on an IO thread
 * and hands each one to uploadItem. uploadItem picks the recharge or pay report endpoint and caps
 * in-flight reports at four with a semaphore. On a non-null reply it marks the record uploaded,
 * saves it and posts the swipe-pay-result Intent on EventBus. The uploading flag and
 * lastUploadTime together allow a new run only when none is active or the active one started over
 * eight seconds ago.
 */
package com.youzan.meiye.pay.gathering;

import android.content.Intent;

import com.youzan.meiye.base.utils.JsonUtil;
import com.youzan.meiye.common.bus.EventBus;
import com.youzan.meiye.common.data.SwipeCardHistory;
import com.youzan.meiye.common.data.SwipeCardResult;
import com.youzan.meiye.payapi.PayApi;
import com.youzan.meiye.payapi.PayConstants;
import com.youzan.meiye.payapi.RechargeApi;
import com.youzan.mobile.zanlog.ZanLog;
import com.youzan.mobile.zannet.exception.NetException;
import com.youzan.mobile.zannet.f.SilentSubscriber;

import java.util.List;
import java.util.concurrent.Semaphore;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SwipeCardSuccessPresenter {

    /**
     * Created eagerly with a private constructor, so outside code reaches it only through the
     * static uploadPending.
     */
    private static SwipeCardSuccessPresenter instance = new SwipeCardSuccessPresenter();
    //正在上传的标记
    private volatile boolean uploading = false;
    /**
     * Start time of the current or latest run, written by uploadSwipeCardList. It matters only
     * while uploading is true.
     */
    private long lastUploadTime = System.currentTimeMillis();
    /**
     * A run still flagged after 8000 ms is treated as stuck, and a new run may then begin
     * alongside it.
     */
    private final long timeoutMillis = 8 * 1000L;

    private SwipeCardSuccessPresenter() {

    }

    /**
     * Always returns true, whether or not a run was started.
     */
    public static boolean uploadPending() {
        if (instance.canStartUpload()) {
            /*查询待发送的卡单列表*/
            instance.uploadSwipeCardList();
        }
        return true;
    }

    /**
     * 上传是否被阻塞
     *
     * @return true 正常上传，false 上传过程发生阻塞
     */
    private boolean canStartUpload() {
        if (!uploading) {
            return true;
        }
        // Example: uploading is true and the run began 5 s ago, so 5000 > 8000 fails and the
        // method returns false. At 9 s it returns true.
        if (System.currentTimeMillis() - lastUploadTime > timeoutMillis) {
            return true;
        }
        return false;
    }

    /**
     * Caps concurrent reports at four. A fifth uploadItem call blocks in acquire until an earlier
     * report terminates and releases its permit.
     */
    private Semaphore semaphore = new Semaphore(4);

    private String tag = "SwipeCardSuccessPresenter";

    /**
     * Runs on the IO thread used by uploadSwipeCardList. A null item returns before any permit is
     * taken.
     */
    private void uploadItem(final SwipeCardResult item) {
        if (item == null) {
            return;
        }

        Observable<Object> reportObservable = null;
        try {
            // Blocking call. If interrupted, the interrupt flag is restored and the item is
            // skipped with no permit held, so nothing is released for it.
            semaphore.acquire();
        } catch (Exception e) {
            ZanLog.error(tag, e, "uploadItem acquire");
            Thread.currentThread().interrupt();
            return;

        }
        // Recharge records go to RechargeApi and all others to PayApi. Both receive the same order
        // number, pay status, reference number and message.
        if (item.isRecharge()) {
            String orderNo = item.getOrderNo();
            reportObservable = RechargeApi.INSTANCE
                    .reportRechargeStatus(orderNo, item.getPayStatus(), item.getReferenceNo(), item.getMessage());
        } else {
            reportObservable = PayApi.INSTANCE
                    .reportPayStatus(item.getOrderNo(), item.getPayStatus(), item.getReferenceNo(), item.getMessage());
        }
        // doOnTerminate runs on both completion and error, so a failed report still frees its
        // semaphore slot.
        reportObservable.doOnTerminate(new Action0() {
            @Override
            public void call() {
                ZanLog.info(tag, "uploadItem afterTerminate" + item.getOrderNo());
                semaphore.release();
            }
        })
                .subscribe(new SilentSubscriber<Object>() {
                    // A network failure is only logged. The record is not marked uploaded, so it
                    // stays pending.
                    @Override
                    public void onNetError(NetException e) {
                        super.onNetError(e);
                        ZanLog.error(tag, e, "uploadItem error item= " + JsonUtil.toJson(item));
                    }

                    @Override
                    public void onNext(Object s) {
                        ZanLog.info(tag, "uploadItem onNext result=" + JsonUtil.toJson(s) + ",item=" + JsonUtil
                                .toJson(item));
                        // A null reply counts as unconfirmed: the record stays pending and no
                        // event is posted.
                        if (s != null) {
                            item.setUpload(true);
                            SwipeCardHistory.saveUpdate(item);
                            EventBus.getInstance().post(new Intent(PayConstants.swipePayResultAction));
                        }
                    }
                });
    }

    public void uploadSwipeCardList() {
        // The timestamp and flag are set before the asynchronous chain, so a later uploadPending
        // call sees the run as active immediately.
        lastUploadTime = System.currentTimeMillis();
        uploading = true;
        // The emitted value only starts the chain. The work happens in map on an IO scheduler
        // thread, so this method returns at once.
        Observable.just(uploading)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Boolean, Boolean>() {
                    @Override
                    public Boolean call(Boolean aBoolean) {
                        // A null list is tolerated and leads to no uploads.
                        List<SwipeCardResult> list = SwipeCardHistory.getNotUploaded();
                        ZanLog.info(tag, "SwipeCardList" + JsonUtil.toJson(list));
                        if (list != null) {
                            for (SwipeCardResult swipeCardResult : list) {
                                uploadItem(swipeCardResult);
                            }
                        }
                        return aBoolean;
                    }
                })
                .doOnTerminate(new Action0() {
                    @Override
                    public void call() {
                        // Runs on completion or error. An exception while handling one item
                        // therefore ends the loop, skips the remaining items and still clears the
                        // flag.
                        uploading = false;
                    }
                })
                .subscribe(new SilentSubscriber<Boolean>());
    }
}
