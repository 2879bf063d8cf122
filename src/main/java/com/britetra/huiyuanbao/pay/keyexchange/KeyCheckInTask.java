/*
 * Runs a terminal key check-in on a background thread. It builds an ISO 8583 network request from
 * the merchant and terminal IDs read from MerchantConfig at construction and sends it over one
 * socket connection. It then cuts field 62 of the reply into PIN, MAC and track-data key segments
 * and loads them into the pinpad. An unsuccessful reply, a key that fails to load or any exception
 * goes to retry, which waits and calls checkIn again. The attempts counter is never reset, so
 * MAX_ATTEMPTS limits the failures of the whole instance.
 */
package com.britetra.huiyuanbao.pay.keyexchange;

import android.content.Context;
import android.util.Log;

import com.britetra.huiyuanbao.pay.iso8583util.Iso8583MessageBuilder;
import com.britetra.huiyuanbao.pay.iso8583util.IsoSocketClient;
import com.britetra.huiyuanbao.pay.iso8583util.PayResponse;
import com.britetra.huiyuanbao.pay.pinpad.PinKeyLoader;
import com.britetra.huiyuanbao.pay.print.MerchantConfig;
import com.britetra.huiyuanbao.pay.print.PayUtil;
import com.landicorp.android.eptapi.pinpad.Pinpad;

import java.util.HashMap;

public class KeyCheckInTask extends Thread {
    private Pinpad pinpad;
    private Context context;
    private String merId;
    private String termId;
    private static final int MAX_ATTEMPTS = 3;
    private static final long RETRY_DELAY_MS = 2000;
    /**
     * Failures so far across every checkIn run of this instance.
     */
    private int attempts;

    public KeyCheckInTask(Pinpad pinpad, Context context) {
        this.pinpad = pinpad;
        this.context = context;
        HashMap configMap = MerchantConfig.getConfig();
        merId = (String) configMap.get("merId");
        termId = (String) configMap.get("termId");
    }

    public void checkIn() {
        try {
            // 1、交换密钥
            byte[] keyCheckIn = Iso8583MessageBuilder.buildNetworkMessage(termId, merId);    //得到交换密钥报文
            IsoSocketClient client = IsoSocketClient.open(context);
            PayResponse response;
            try {
                response = client.sendRequestAlt(keyCheckIn); //发送交换密钥报文
            } finally {
                // One connection an attempt, closed before the keys are loaded or a retry starts.
                client.close();
            }

            if (response.success) {
                final String ret62 = response.getFields().get(62);
                // Field 62 layout: the first 4 characters are skipped, then three 40-character
                // segments follow. A field shorter than 124 characters throws
                // StringIndexOutOfBoundsException, which the outer catch turns into a retry.
                int index = ret62.length();
                String ret62real = ret62.substring(4, index);
                String pinKey = ret62real.substring(0, 40);
                String macKey = ret62real.substring(40, 80);
                String tdKey = ret62real.substring(80, 120);

                // Only a prefix of each 40-character segment is loaded: 32 hex characters give a
                // 16-byte PIN key, 16 give an 8-byte MAC key, and the track key's 32 characters
                // are BCD-packed from their ASCII bytes.
                byte[] pk = PayUtil.hexToBytes(pinKey.substring(0, 32));
                byte[] mk = PayUtil.hexToBytes(macKey.substring(0, 16));
                byte[] tk = PayUtil.packBcd(tdKey.substring(0, 32).getBytes());

                // 2.注入密钥（每个密钥都会尝试注入，即使前一个失败）
                boolean result = PinKeyLoader.loadPinKey(pk, pinpad);
                // The load call is placed left of && so short-circuiting cannot skip it when
                // result is already false.
                result = PinKeyLoader.loadMacKey(mk, pinpad) && result;
                result = PinKeyLoader.loadTdKey(tk, pinpad) && result;
                if (result) {
                    Log.e("test-checkIn", "success");
                } else {
                    // retry may run nested checkIn calls before it returns, so this log line
                    // follows their outcome.
                    retry();
                    Log.e("test-checkIn", "failed and tryAgain");
                }
            } else {
                retry();
                Log.e("test-checkIn", "failed  and tryAgain");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("test-checkIn", "error: " + e);
            retry();
        }
    }

    private void retry() {
        // With MAX_ATTEMPTS 3, the first and second failures retry and the third gives up, so
        // checkIn runs at most three times.
        if (++attempts >= MAX_ATTEMPTS) {
            Log.e("test-checkIn", "failed, giving up");
            return;
        }
        try {
            Thread.sleep(RETRY_DELAY_MS);
        } catch (InterruptedException ie) {
            // Restores the interrupt flag for the thread's owner and stops retrying.
            Thread.currentThread().interrupt();
            return;
        }
        checkIn();
    }



    @Override
    public void run() {
        // Thread.run does nothing here, because this thread was built without a Runnable target.
        super.run();
        checkIn();
    }


}
