package com.britetra.huiyuanbao.pay.pinpad;

import android.os.Bundle;

import com.britetra.huiyuanbao.pay.Bean.Card;
import com.britetra.huiyuanbao.pay.Bean.GetCardType;
import com.britetra.huiyuanbao.pay.print.PayUtil;
import com.landicorp.android.eptapi.utils.BytesUtil;
import com.landicorp.pbocengine.a_2;

import java.util.List;
import java.util.Timer;

/**
 * Chip-card events for one ReadCardTask. It keeps both reader and task so PIN entry and retries
 * act on the same session.
 */
class CardReadCallback implements a_2.b {
    final CardReader reader;
    final CardReader.ReadCardTask task;

    CardReadCallback(CardReader reader, CardReader.ReadCardTask task) {
        this.reader = reader;
        this.task = task;
    }

    @Override
    public void a(Bundle data) {
        reader.cardReader.a(true);
    }

    @Override
    public void a(String tag, String value) {
        reader.cardReader.c(1);
    }

    @Override
    public void a(List<String> items) {
        reader.cardReader.a(1);
    }

    @Override
    public void a(boolean pinEntered, int value) {
        reader.view.hideLoading();

        if (pinEntered) {
            pan = reader.cardReader.a("PAN");
            String track2 = reader.cardReader.a("TRACK2");
            // The replaced block is the 16 characters ending fillIndex before the end, where
            // fillIndex is 2 for even length and 1 for odd. For length 37: fillIndex 1, block is
            // indices 20 to 35, and the last character is kept.
            int fillIndex = track2.length() % 2 == 0 ? 2 : 1;
            String pinBlock = track2.substring(track2.length() - (fillIndex + 16), track2.length() - fillIndex);
            // '=' is replaced by 'D' before conversion. The result takes the block's place, while
            // the prefix and the last fillIndex characters stay unchanged.
            String encryptedBlock = BytesUtil.toHex(reader.pinpad.b(256, 3, BytesUtil.fromHex(pinBlock.replace("=", "D"))));
            reader.encTrack2 = track2.substring(0, track2.length() - (fillIndex + 16))
                    + encryptedBlock + track2.substring(track2.length() - (fillIndex), track2.length());

            // Stored on the task so PinResultCallback can restart the same entry.
            task.pinInput = new PinEntryHandler(this, reader.context);
            task.pinInput.startPinInput(new byte[]{6}, pan);
        } else {
            // With false, no PIN is asked and a(0, null) is sent.
            reader.cardReader.a(0, null);
        }
    }


    @Override
    public void a() {
        // Only flows 7 and 12 pass transType on. Other flows do nothing here.
        switch (reader.flowStep) {
            case 7:
            case 12:
                reader.cardReader.b(reader.transType);
                break;
            default:
                break;
        }
    }

    String pan;

    @Override
    public void b(Bundle outcome) {
        // The aid is added before the view receives the bundle.
        outcome.putString("aid", PayUtil.bytesToHex(reader.cardReader.c().b()));
        reader.view.setPinAndTrack(reader.encPin, reader.encTrack2);
        // readMode 1 is reported as contact; any other value as contactless.
        if (reader.readMode == 1) {
            reader.view.onCardRead(Card.ICCard, outcome, GetCardType.contactIC);
        } else {
            reader.view.onCardRead(Card.ICCard, outcome, GetCardType.contactlessIC);
        }
        reader.cardReader.b();
    }

    @Override
    public void a(int ledState, Bundle data) {
        // Flows 7 and 9 always retry after 2 s. Flow 12 delivers data when ledState is 9 and
        // otherwise retries.
        switch (reader.flowStep) {
            case 7:
            case 9: {
                reader.view.hideLoading();
                reader.view.showMessage("读卡未成功IC卡被拔出，请重试");
                Timer t = new Timer();
                t.schedule(new ReadRetryTask(this, t), 2000L);
                break;
            }
            case 12: {
                // In flow 12 no PIN is passed, only track 2.
                reader.view.setPinAndTrack(null, reader.encTrack2);
                if (ledState == 9) {
                    if (reader.readMode == 1) {
                        data.putString("aid", PayUtil.bytesToHex(reader.cardReader.c().b()));
                        reader.view.onCardRead(Card.ICCard, data, GetCardType.contactIC);
                    } else {
                        reader.view.onCardRead(Card.ICCard, data, GetCardType.contactlessIC);
                    }
                    reader.cardReader.b();
                    break;
                }
                reader.cardReader.b();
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
