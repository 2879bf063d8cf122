/*
 * Drives one chip or contactless read that CardReader.ReadCardTask started, through the engine's
 * callbacks, until the card result reaches the PaymentView. Engine prompts get fixed answers. A
 * PIN request takes PAN and track 2 from the engine, puts the output of pinpad.b in place of a
 * 16-character block of the track, and starts PIN entry through PinEntryHandler. An online
 * request, or step-12 data with state 9, passes the card data, PIN and track to the view and then
 * closes the engine. Failed reads in steps 7, 9 and 12 show a retry message and restart detection
 * after two seconds.
 */
package com.britetra.huiyuanbao.pay.pinpad;

import android.os.Bundle;

import com.britetra.huiyuanbao.pay.Bean.Card;
import com.britetra.huiyuanbao.pay.Bean.GetCardType;
import com.britetra.huiyuanbao.pay.print.PayUtil;
import com.landicorp.android.eptapi.utils.BytesUtil;
import com.landicorp.pbocengine.PbocEngine;

import java.util.List;
import java.util.Timer;

class CardReadCallback implements PbocEngine.ResultListener {
    /**
     * reader and task are also reached by PinEntryHandler, PinResultCallback and the retry timer
     * tasks, which use them to get at the engine, the view and the task.
     */
    final CardReader reader;
    final CardReader.ReadCardTask task;

    CardReadCallback(CardReader reader, CardReader.ReadCardTask task) {
        this.reader = reader;
        this.task = task;
    }

    /**
     * Engine prompts get fixed answers with no user step: card info is confirmed with true,
     * certificate info with selectApplication(1), and an application list with cancelModules(1).
     */
    @Override
    public void onConfirmCardInfo(Bundle data) {
        reader.cardReader.importCardConfirmResult(true);
    }

    @Override
    public void onConfirmCertInfo(String tag, String value) {
        reader.cardReader.selectApplication(1);
    }

    @Override
    public void onRequireAppSelect(List<String> items) {
        reader.cardReader.cancelModules(1);
    }

    @Override
    public void onRequirePin(boolean pinEntered, int value) {
        reader.view.hideLoading();

        if (pinEntered) {
            pan = reader.cardReader.readField("PAN");
            String track2 = reader.cardReader.readField("TRACK2");
            // The block ends one character before the end for odd lengths and two for even ones;
            // for example length 37 gives fillIndex 1, so the block runs from index 20 up to 36
            // exclusive.
            int fillIndex = track2.length() % 2 == 0 ? 2 : 1;
            String pinBlock = track2.substring(track2.length() - (fillIndex + 16), track2.length() - fillIndex);
            // '=' becomes 'D' so the block can go through BytesUtil.fromHex before pinpad.b; the
            // hex result is spliced back into the same position.
            String encryptedBlock = BytesUtil.toHex(reader.pinpad.b(256, 3, BytesUtil.fromHex(pinBlock.replace("=", "D"))));
            reader.encTrack2 = track2.substring(0, track2.length() - (fillIndex + 16))
                    + encryptedBlock + track2.substring(track2.length() - (fillIndex), track2.length());

            // pan is kept on this callback so PinResultCallback can restart entry with the same
            // card number after a cancel.
            task.pinInput = new PinEntryHandler(this, reader.context);
            task.pinInput.startPinInput(new byte[]{6}, pan);
        } else {
            // With pinEntered false no PIN is collected, and sendApdu gets 0 and null.
            reader.cardReader.sendApdu(0, null);
        }
    }


    @Override
    public void onRequireAmount() {
        // Only flow steps 7 and 12 act; closeModule gets the transaction type stored by
        // startReading.
        switch (reader.flowStep) {
            case 7:
            case 12:
                reader.cardReader.closeModule(reader.transType);
                break;
            default:
                break;
        }
    }

    /**
     * Stays null until onRequirePin has run with pinEntered true.
     */
    String pan;

    @Override
    public void onRequestOnline(Bundle outcome) {
        // The AID of the candidate application is added to the outcome as hex before the outcome
        // goes to the view.
        outcome.putString("aid", PayUtil.bytesToHex(reader.cardReader.getCandidateApp().getAid()));
        reader.view.setPinAndTrack(reader.encPin, reader.encTrack2);
        // readMode is 1 only after the engine listener's onCancel; any other value is reported as
        // contactless.
        if (reader.readMode == 1) {
            reader.view.onCardRead(Card.ICCard, outcome, GetCardType.contactIC);
        } else {
            reader.view.onCardRead(Card.ICCard, outcome, GetCardType.contactlessIC);
        }
        reader.cardReader.close();
    }

    @Override
    public void onData(int ledState, Bundle data) {
        // In steps 7 and 9 any data counts as a failed read, and detection is retried.
        switch (reader.flowStep) {
            case 7:
            case 9: {
                reader.view.hideLoading();
                // The message says the read failed because the IC card was removed and asks the
                // user to retry.
                reader.view.showMessage("读卡未成功IC卡被拔出，请重试");
                // Each retry gets its own Timer; the scheduled task cancels that Timer when it
                // runs, so the timer thread ends after one run.
                Timer t = new Timer();
                t.schedule(new ReadRetryTask(this, t), 2000L);
                break;
            }
            case 12: {
                // In step 12 no PIN is passed to the view, only the track.
                reader.view.setPinAndTrack(null, reader.encTrack2);
                // Only state 9 counts as success, and here the AID is added only for contact
                // reads.
                if (ledState == 9) {
                    if (reader.readMode == 1) {
                        data.putString("aid", PayUtil.bytesToHex(reader.cardReader.getCandidateApp().getAid()));
                        reader.view.onCardRead(Card.ICCard, data, GetCardType.contactIC);
                    } else {
                        reader.view.onCardRead(Card.ICCard, data, GetCardType.contactlessIC);
                    }
                    reader.cardReader.close();
                    break;
                }
                reader.cardReader.close();
                reader.view.hideLoading();
                reader.view.showMessage("读卡未成功IC卡被拔出，请重试");
                Timer t = new Timer();
                t.schedule(new ReadRestartTask(this, t), 2000L);
                break;
            }
            default:
                break;
        }
    }
}
