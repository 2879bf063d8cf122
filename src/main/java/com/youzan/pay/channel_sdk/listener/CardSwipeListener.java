/*
 * Turns a magnetic-stripe read result into card data on a CardTransaction and then starts PIN
 * entry. handleResult flags a detected swipe on the CardReadTask and reports unreadable tracks or
 * chip-card service codes through callback.publish. Otherwise it stores the PAN and the track 2
 * and 3 text in a Bundle on the session, plain on the TL channel and encrypted with the PIN pad
 * elsewhere. setSession must be called before a successful read, because that path uses the
 * session without a null check.
 */
package com.youzan.pay.channel_sdk.listener;

import android.os.Bundle;
import android.os.Handler;

import com.unionpay.cloudpos.OperationListener;
import com.unionpay.cloudpos.OperationResult;
import com.unionpay.cloudpos.msr.MSROperationResult;
import com.unionpay.cloudpos.msr.MSRTrackData;
import com.unionpay.cloudpos.pinpad.PINPadDevice;
import com.youzan.pay.channel_sdk.bean.ChannelType;
import com.youzan.pay.channel_sdk.bean.GetCardType;
import com.youzan.pay.channel_sdk.bean.PayRequest;
import com.youzan.pay.channel_sdk.device2.PosTerminalHelper;
import com.youzan.pay.channel_sdk.device.CardReader.CardReadTask;
import com.youzan.pay.channel_sdk.device.CardTransaction;
import com.youzan.pay.channel_sdk.util.HexUtil;
import com.youzan.pay.channel_sdk.util.Logger2;

/**
 * 磁条卡事件监听器
 * 处理持卡人刷卡后卡片磁条信息
 */
public class CardSwipeListener implements OperationListener {
    CardTransaction session;
    private String pan;
    private String track2;
    private String track3;
    private Bundle resultBundle;
    private Handler handler;
    private CardReadTask callback;
    private PINPadDevice pinPadDevice;
    private PayRequest payRequest;

    public CardSwipeListener(CardReadTask callback, PINPadDevice pinPadDevice,Handler handler,PayRequest payRequest) {
        this.handler = handler;
        this.callback = callback;
        this.pinPadDevice = pinPadDevice;
        this.handler = handler;
        this.payRequest=payRequest;
    }

    public void setSession(CardTransaction session) {
        this.session = session;
    }

    @Override
    public void handleResult(OperationResult result) {
        // A new bundle is made on every call, so no data from an earlier swipe carries over.
        resultBundle = new Bundle();
        int retCode = result.getResultCode();
        // Result code -4 only flags the swipe on the task, 1 carries track data, and any other
        // code is ignored.
        if(retCode == -4){
            callback.setSwipeDetected(true);
        }else if(retCode == 1){
            MSROperationResult msrOperationResult = (MSROperationResult) result;
            MSRTrackData msrTrackData = msrOperationResult.getMSRTrackData();
            // 获取二磁道数据
            byte[] rawTrack2 = msrTrackData.getTrackData(1);
            // 获取三磁道数据
            byte[] rawtrack3 = msrTrackData.getTrackData(2);

            if(rawTrack2 != null){
                String track2Text = new String(rawTrack2);
                String[] track2Parts = track2Text.split("=");
                // Track 2 needs an '=' and at least five characters after it, because the
                // service-code digit read below sits at index 4 of that part.
                if (track2Parts.length < 2 || track2Parts[1].length() < 5) {
                    // 读卡失败、重新刷卡
                    callback.publish(-1);
                    return;
                }
                String track2Byte=track2Parts[1];
                // After '=' come four expiry digits, so index 4 is the first service-code digit;
                // for "…=9912201…" it is '2', which is handled as a chip card.
                String serviceCodeByte =track2Byte.substring(4,5);

                // The card number is stored on the session before the service-code check, so it is
                // set even when the swipe is then rejected.
                pan = HexUtil.truncateAtDelimiter(track2Text);
                session.setCardNo(pan);
                Logger2.info("ContentValues", "test-主账号:"+HexUtil.maskPan(pan));
                boolean isServiceCodeError = serviceCodeByte.equals("2");
                isServiceCodeError |= serviceCodeByte.equals("6");
                if(isServiceCodeError){
                    // IC卡
                    callback.publish(-2);
                    return;
                }
                // On the TL channel the track text is kept plain; on other channels it is
                // encrypted through the PIN pad device.
                if (PosTerminalHelper.getInstance().getChannelType(session.getContext()) == ChannelType.TL) {
                    track2 = track2Text;
                } else {
                    track2 = HexUtil.encryptPan(track2Text, pinPadDevice);
                }
                if(rawtrack3 == null){
                    this.track3 = null;
                } else {
                    this.track3 = new String(rawtrack3);
                    if (PosTerminalHelper.getInstance().getChannelType(session.getContext()) == ChannelType.TL) {
                        this.track3 = this.track3;
                    } else {
                        this.track3 = HexUtil.encryptPan(this.track3, pinPadDevice);
                    }
                }
                resultBundle.putString("PAN", pan);
                resultBundle.putString("TRACK2", track2);
                resultBundle.putString("TRACK3", this.track3);
                // The "orderNum" key is what the activity later reads back for the result.
                resultBundle.putString("orderNum",payRequest.getOrderNum());
                resultBundle.putString("money", HexUtil.formatNumber(payRequest.getAmount()));
 
                // 设置刷卡方式
                session.setCardType(GetCardType.swipe);
                session.setExtras(resultBundle);
                session.setReadTask(callback);
                session.setPinPad(pinPadDevice);
                session.startPinInput(handler);

            }else{
                // 读卡失败、重新刷卡
                callback.publish(-1);
            }
        }
    }

}
