/*
 * Declares the callbacks that a card-payment screen receives while a card is read and a payment
 * runs. They cover progress and loading display, cancellation and errors, the final payment
 * result, and the encrypted PIN with track-two data. Implementations supply all display behaviour.
 */
package com.britetra.huiyuanbao.pay.callback;

import android.os.Bundle;

import com.britetra.huiyuanbao.pay.Bean.Card;
import com.britetra.huiyuanbao.pay.Bean.CardCheckListener;
import com.britetra.huiyuanbao.pay.Bean.GetCardType;

/**
 * 刷卡view接口
 */
public abstract interface PaymentView {

    /**
     * 同步刷卡过程信息
     */
    void onCardRead(Card cardInfo, Bundle bundle, GetCardType cardType);

    /**
     * 展示刷卡信息检测结果
     */
    void onPinCancel(CardCheckListener checkListener);

    /**
     * 交易结果回调接口
     *
     * @param vgPayRet 刷卡结果
     */
    void onPayResult(OnecommPayRet vgPayRet);

    /**
     * 用户取消操作
     */
    void onCancel();

    /**
     * 发生错误
     *
     * @param error 错误信息
     */
    void onError(String error);

    /**
     * 显示进度信息
     */
    void onProgress(String tips, String amount);

    /**
     * 提示信息
     */
    void showMessage(String msg);

    /**
     * 显示/隐藏读卡进度
     */
    void showLoading(String tips);

    /**
     * Counterpart of showLoading, which is covered by the same show/hide comment above.
     */
    void hideLoading();

    /**
     * 加密后的PIN与二磁道
     */
    void setPinAndTrack(String pin, String track2);
}
