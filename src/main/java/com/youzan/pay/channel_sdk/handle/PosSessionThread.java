package com.youzan.pay.channel_sdk.handle;

import android.content.Context;

import com.unionpay.cloudpos.impl.card.HEX;
import com.unionpay.cloudpos.pinpad.PINPadDevice;
import com.youzan.pay.channel_sdk._8583.IsoResponse;
import com.youzan.pay.channel_sdk._8583.Iso8583Packer;
import com.youzan.pay.channel_sdk._8583.PosMessageBuilder;
import com.youzan.pay.channel_sdk.device2.PosTerminalHelper;
import com.youzan.pay.channel_sdk.listener.MapCallback;
import com.youzan.pay.channel_sdk.util.HexUtil;
import com.youzan.pay.channel_sdk.util.Logger2;
import com.youzan.pay.channel_sdk.util.SocketClient;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

/**
 * 重新签到线程: signs the terminal on again (0800) when the host refused its keys (K3/A0), loads
 * the working keys of field 62 into the PIN pad (slot 0 PIN key, 1 track key, 2 MAC key, each
 * encrypted under master key 22) and reports {"retCode"}: "-21" when the terminal is signed on again
 * and the sale must be made anew, else the sign-on's failure code.
 */
public class PosSessionThread extends Thread {
    private final PINPadDevice pinPad;
    private final Context context;
    private final MapCallback callback;

    public PosSessionThread(PINPadDevice pinPad, Context context, MapCallback callback) {
        this.pinPad = pinPad;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        String retCode;
        try {
            PosTerminalHelper helper = PosTerminalHelper.getInstance();
            byte[] request = PosMessageBuilder.buildEchoMessage(helper.getTerminalNo(context), helper.getMerchantNo(context));
            byte[] reply = new SocketClient(helper.getHost(context), helper.getPort(context)).exchange(request);
            IsoResponse response = new IsoResponse();
            response.setFields(Iso8583Packer.unpackTl(HexUtil.bytesToHex(reply)));
            retCode = response.getResponseCode();
            String keys = response.getFields().get(62);
            if ("00".equals(retCode) && keys != null && keys.length() >= 126) {
                // After the 4-digit length and the key count, three blocks of 40: key and check value.
                keys = keys.substring(6);
                pinPad.open();
                try {
                    pinPad.updateUserKey(22, 0, HEX.hexToBytes(keys.substring(0, 32)));
                    pinPad.updateUserKey(22, 1, HEX.hexToBytes(keys.substring(80, 112)));
                    pinPad.updateUserKey(22, 2, HEX.hexToBytes(keys.substring(40, 56) + keys.substring(40, 56)));
                } finally {
                    pinPad.close();
                }
                retCode = "-21";
            } else if ("00".equals(retCode)) {
                retCode = "-1";
            }
        } catch (ConnectException e) {
            retCode = "-11";
        } catch (SocketTimeoutException e) {
            retCode = "-15";
        } catch (Exception e) {
            Logger2.error("paysdk-pos", "签到失败", e);
            retCode = "-1";
        }
        Map<String, Object> result = new HashMap<>();
        result.put("retCode", retCode);
        callback.onResult(result);
    }
}
