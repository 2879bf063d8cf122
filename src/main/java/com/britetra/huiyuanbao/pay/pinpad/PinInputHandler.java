/*
 * Runs one PIN entry on the pinpad and reports to subclasses on the main thread. startPinInput
 * prepares the pinpad and starts entry with the card number. pinListener gets the pinpad's
 * callbacks and reposts each one through uiHandler, so onPinMessage, onPinEntered and
 * onPinComplete run on the main looper.
 */
package com.britetra.huiyuanbao.pay.pinpad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.britetra.huiyuanbao.pay.print.PayUtil;
import com.landicorp.android.eptapi.pinpad.Pinpad;
import com.landicorp.android.eptapi.utils.BytesUtil;

public abstract class PinInputHandler extends ContextHolder {

    /**
     * Each handler makes its own Pinpad with the same arguments CardReader uses.
     */
    private Pinpad pinpad = new Pinpad(1, "IPP");

    private Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * pinpad.c() is called before results and errors are reposted, and on a key callback with
     * value 27.
     */
    private Pinpad.a_2 pinListener = new Pinpad.a_2() {
        @Override
        public void a() {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    onPinMessage("onCancel");
                }
            });
        }

        @Override
        public void a(final int errorCode) {
            pinpad.c();
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    onPinMessage("Pin Input FAIL - "
                            + describeError(errorCode));
                }
            });
        }

        @Override
        public void a(final int pinLen, final int value) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (value == 27) {
                        onPinMessage("-- cancel the input --");
                        pinpad.c();
                        // cancelled is set before onPinEntered reads it; a value of 27 counts as a
                        // cancel and anything else clears the flag.
                        cancelled = true;
                    } else {
                        cancelled = false;
                        onPinMessage("pinLen\ufffd\ufffd" + pinLen + ",value\ufffd\ufffd" + value);
                    }
                    // onPinEntered runs for every key callback, cancelled or not.
                    onPinEntered(pinLen, cancelled);
                }
            });
        }

        @Override
        public void a(final byte[] data, final boolean success) {
            pinpad.c();
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    onPinMessage("---finish the input---");
                    onPinComplete(data, success);
                }
            });
        }

    };

    public PinInputHandler(Context context) {
        super(context);
    }

    protected abstract void onPinComplete(byte[] data, boolean success);

    protected abstract void onPinEntered(int pinLen, Boolean cancelled);

    protected abstract void onPinMessage(String text);

    /**
     * 启动pin输入
     *
     * @param cardNo    卡号
     */
    public void startPinInput(byte[] timeout, String cardNo) {
        // Order used: b() when a() is false, g() when d() is true, then c(3), the timeout, the
        // listener, and last the start with the PAN.
        if (!pinpad.a()) {
            pinpad.b();
        }

        if (pinpad.d()) {
            pinpad.g();
        }

        pinpad.c(3);
        pinpad.a(timeout);
        pinpad.a(pinListener);
        // The PAN from PayUtil.normalizePan goes through BytesUtil.fromHex, so it has to come out
        // as hex digits.
        String pan = PayUtil.normalizePan(cardNo);
        pinpad.a(BytesUtil.fromHex(pan), 1);
    }

    private String describeError(int code) {
        return Pinpad.d(code);
    }

    /**
     * A boxed value that stays null until the first key callback.
     */
    private Boolean cancelled;
}
