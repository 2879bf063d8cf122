/*
 * PIN entry for the chip path, created by CardReadCallback.onRequirePin. A cancel or failed entry
 * asks the view through PinResultCallback whether to retry; a finished entry stores the hex result
 * as the reader's encPin and passes it to the engine with sendApdu(1, ...).
 */
package com.britetra.huiyuanbao.pay.pinpad;

import android.content.Context;
import android.util.Log;

import com.landicorp.android.eptapi.utils.BytesUtil;

class PinEntryHandler extends PinInputHandler {
    final CardReadCallback callback;

    PinEntryHandler(CardReadCallback callback, Context context) {
        super(context);
        this.callback = callback;
    }

    @Override
    protected void onPinEntered(int len, Boolean cancel) {
        if (cancel) {
            callback.reader.view.onPinCancel(new PinResultCallback(this));
        }
        Log.e("test-密码个数", len + "");
    }

    @Override
    protected void onPinMessage(String msg) {

    }

    @Override
    protected void onPinComplete(byte[] data, boolean success) {
        // A failed or empty entry is reported as cancelled; otherwise data is converted and sent back.
        if (!success || data == null) {
            callback.reader.view.onPinCancel(new PinResultCallback(this));
            return;
        }
        callback.reader.encPin = BytesUtil.toHex(data);
        // The engine gets the bytes of the hex text from getBytes, not the decoded bytes.
        callback.reader.cardReader.sendApdu(1, callback.reader.encPin.getBytes());
    }

}
