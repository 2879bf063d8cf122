/*
 * Drives a whole magnetic-card read through CardReader under Robolectric. A track 2 is set as a
 * system property, LandiMasterService is installed and MasterClient connected, and the PIN and
 * track keys are loaded. The reader then runs while the main looper is pumped until the Recorder
 * sees a card. The Recorder acts as the PaymentView and captures the card, type, bundle, PIN and
 * track it is given, plus every message, error or pay result.
 */
package com.britetra.huiyuanbao.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.britetra.huiyuanbao.pay.Bean.Card;
import com.britetra.huiyuanbao.pay.Bean.CardCheckListener;
import com.britetra.huiyuanbao.pay.Bean.GetCardType;
import com.britetra.huiyuanbao.pay.callback.OnecommPayRet;
import com.britetra.huiyuanbao.pay.callback.PaymentView;
import com.britetra.huiyuanbao.pay.pinpad.CardReader;
import com.britetra.huiyuanbao.pay.pinpad.PinKeyLoader;
import com.landicorp.android.eptapi.ipc.MasterClient;
import com.landicorp.android.eptapi.pinpad.Pinpad;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.devices.LandiMasterService;

@RunWith(RobolectricTestRunner.class)
public class CardReaderTest {

    /**
     * Clears the track and disconnects, so a later test does not start with this card or
     * connection.
     */
    @After
    public void clearCard() {
        System.clearProperty("landi.card.track2");
        MasterClient.getInstance().disconnect();
    }

    /** Swiped magnetic card: PIN taken on the pad, the card, the encrypted PIN block and track 2 reach the view. */
    @Test
    public void swipedCardIsReadWithItsPin() throws Exception {
        // The PAN asserted below is the part of this track before '='.
        System.setProperty("landi.card.track2", "6212340000000000011=30121010000012300000");
        Context context = RuntimeEnvironment.getApplication();
        LandiMasterService.install();
        MasterClient.getInstance().connect(context);
        PinKeyLoader.loadPinKey(new byte[16], new Pinpad(1, "IPP"));
        PinKeyLoader.loadTdKey(new byte[16], new Pinpad(1, "IPP"));

        Recorder view = new Recorder();
        CardReader reader = new CardReader(context, view);
        reader.startReading(7);
        // The card arrives asynchronously, so the loop runs posted main-looper tasks and sleeps 20
        // ms between checks until a card is seen or 10 seconds pass; on timeout the card assertion
        // below fails.
        long deadline = System.currentTimeMillis() + 10000;
        while (view.card == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Stopped whether or not a card came, before any assertion can throw.
        reader.stopReading();

        assertEquals(Card.SwipeCard, view.card);
        assertEquals(GetCardType.swipe, view.type);
        assertEquals("6212340000000000011", view.data.getString("PAN"));
        assertNotNull(view.pin);
        // The PIN block is 16 characters, and the track is 40 characters like the swiped one; it
        // keeps the PAN and the two digits after '=' but differs from the swiped text.
        assertEquals(16, view.pin.length());
        assertEquals(40, view.track.length());
        assertTrue(view.track.startsWith("6212340000000000011=30"));
        assertNotEquals("6212340000000000011=30121010000012300000", view.track);
        assertTrue(view.messages.isEmpty());
    }

    private static class Recorder implements PaymentView {
        /**
         * Volatile and assigned last in onCardRead, so once the polling loop sees it, the bundle
         * and type written before it are visible too.
         */
        volatile Card card;
        GetCardType type;
        Bundle data;
        String pin;
        String track;
        final List<String> messages = new ArrayList<>();

        public void onCardRead(Card cardInfo, Bundle bundle, GetCardType cardType) {
            data = bundle;
            type = cardType;
            card = cardInfo;
        }

        public void onPinCancel(CardCheckListener checkListener) {}
        /**
         * Pay results, errors and shown messages all land in messages, which a successful read
         * must leave empty.
         */
        public void onPayResult(OnecommPayRet ret) { messages.add(ret.getErrorCode()); }
        public void onCancel() {}
        public void onError(String error) { messages.add(error); }
        public void onProgress(String tips, String amount) {}
        public void showMessage(String msg) { messages.add(msg); }
        public void showLoading(String tips) {}
        public void hideLoading() {}
        public void setPinAndTrack(String pin, String track2) { this.pin = pin; this.track = track2; }
    }
}
