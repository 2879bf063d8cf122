/*
 * Exercises PbocEngine through its factory under Robolectric in three flows. The first is a
 * magnetic swipe read through LandiMasterService after MasterClient logs in. The second is a
 * contactless flow that must end in one online request. The third is a contact flow in which each
 * prompt to the ResultListener is answered by a call back into the engine. The Recorder counts
 * prompts and keeps every data and online bundle, so later steps can check what earlier ones
 * produced.
 */
package com.landicorp.pbocengine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.landicorp.android.eptapi.ipc.MasterClient;
import com.landicorp.pbocengine.util.TlvList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.devices.LandiMasterService;

@RunWith(RobolectricTestRunner.class)
public class PbocEngineTest {

    /** Card detection: login to the device service, a swipe comes back as PAN, tracks, service code and expiry. */
    @Test
    public void swipedCardArrivesThroughTheDeviceService() throws Exception {
        LandiMasterService service = LandiMasterService.install();
        MasterClient.getInstance().connect(RuntimeEnvironment.getApplication());
        // Connecting logs in under the app's package name, which the service records.
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), service.loggedIn());

        final Bundle[] swiped = new Bundle[1];
        Bundle options = new Bundle();
        // With IC and RF cards off, only a swipe can end the read.
        options.putBoolean("supportICCard", false);
        options.putBoolean("supportRFCard", false);
        PbocEngine.ProcessListener listener = new PbocEngine.ProcessListener() {
            public void onStart() {}
            public void onSuccess(Bundle data) { swiped[0] = data; }
            public void onError(int errorCode, String message) {}
            public void onCancel() {}
            public void onFinish() {}
        };
        PbocEngineFactory.getEngine().startWithTimeout(options, 30, listener);
        // The result is delivered through the main looper, so posted tasks are run before the
        // assert.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(swiped[0]);
        assertEquals("6212340000000000011", swiped[0].getString("PAN"));
        assertEquals(LandiMasterService.DEFAULT_TRACK2, swiped[0].getString("TRACK2"));
        assertEquals("201", swiped[0].getString("SERVICE_CODE"));
        assertEquals("3012", swiped[0].getString("EXPIRED_DATE"));
        // The service's request log must hold an entry made of the package name followed by ":1".
        assertTrue(service.requests().contains(RuntimeEnvironment.getApplication().getPackageName() + ":1"));
        // Cancelled so the next start begins a new read.
        PbocEngineFactory.getEngine().cancel();

        // A read with status 65281 that still carries the three tracks is a swipe too.
        System.setProperty("landi.card.status", "65281");
        // The finally clears the status and cancels even when the assert fails, so no other test
        // sees the status left set.
        try {
            swiped[0] = null;
            PbocEngineFactory.getEngine().startWithTimeout(options, 30, listener);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("6212340000000000011", swiped[0].getString("PAN"));
        } finally {
            System.clearProperty("landi.card.status");
            PbocEngineFactory.getEngine().cancel();
        }
        // Disconnects so the next test connects afresh.
        MasterClient.getInstance().disconnect();
    }

    /** qPBOC: the online request carries the ARQC TLV with the cryptogram repeated under tag AC. */
    @Test
    public void contactlessOnlineRequestCarriesTheCryptogram() {
        Bundle params = new Bundle();
        params.putInt("cardType", 1);
        // The amount 1250 comes back in tag 9F02 as 12 digits, 000000001250.
        params.putInt("authAmount", 1250);
        params.putBoolean("isSupportQ", true);
        Recorder recorder = new Recorder();
        PbocEngineFactory.getEngine().startProcess(7, params, recorder);

        assertEquals(1, recorder.online.size());
        Bundle online = recorder.online.get(0);
        assertEquals(201, online.getInt("PBOC_RESULT"));
        assertEquals("CUP", online.getString("CARD_ORG"));
        TlvList tlv = TlvList.parse(online.getString("ARQC_TLV"));
        // Tag AC must carry the same bytes as tag 9F26.
        assertArrayEquals(tlv.findByTag("9F26").getValue(), tlv.findByTag("AC").getValue());
        assertEquals("000000001250", tlv.findByTag("9F02").getValueHex());
        // The RF timer was stopped by the result, so no late failure 60 follows.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertTrue(recorder.data.isEmpty());
    }

    /** Contact PBOC: each prompt is answered through the engine; a cancelled PIN ends the sale as failure 203. */
    @Test
    public void contactFlowWalksThePromptsAndCancelledPinFails() {
        Bundle params = new Bundle();
        params.putInt("cardType", 0);
        Recorder recorder = new Recorder();
        PbocEngine engine = PbocEngineFactory.getEngine();
        engine.startProcess(7, params, recorder);
        // Starting a contact sale first asks for the amount, once.
        assertEquals(1, recorder.amountAsked);

        // The 800 passed here turns up later as 9F02 000000000800, and the call leads to the card
        // info being offered for confirmation.
        engine.closeModule(800);
        assertEquals("6212340000000000011", recorder.cardInfo.getString("PAN"));
        assertEquals("201", recorder.cardInfo.getString("SERVICE_CODE"));

        engine.importCardConfirmResult(true);
        // Accepting the card info brings one PIN prompt.
        assertEquals(1, recorder.pinAsked);

        // Answering with 0 and no data ends the sale: onData carries 203 and no online request is
        // made.
        engine.sendApdu(0, null);
        assertEquals(1, recorder.data.size());
        assertEquals(203, recorder.data.get(0).getInt("PBOC_RESULT"));
        assertTrue(recorder.online.isEmpty());

        // The same Recorder is reused, so online.get(0) is this run's request, while data still
        // holds the earlier 203.
        engine.startProcess(7, params, recorder);
        engine.closeModule(800);
        engine.importCardConfirmResult(true);
        engine.sendApdu(1, new byte[8]);
        Bundle online = recorder.online.get(0);
        // Answering with 1 and 8 bytes leads to an online request with result 2.
        assertEquals(2, online.getInt("PBOC_RESULT"));
        assertEquals("000000000800", TlvList.parse(online.getString("ARQC_TLV")).findByTag("9F02").getValueHex());
    }

    /**
     * Counts amount and PIN prompts and keeps every online and data bundle; the other callbacks
     * are ignored.
     */
    private static class Recorder implements PbocEngine.ResultListener {
        final List<Bundle> online = new ArrayList<Bundle>();
        final List<Bundle> data = new ArrayList<Bundle>();
        Bundle cardInfo;
        int amountAsked;
        int pinAsked;

        public void onRequireAppSelect(List<String> list) {}
        public void onData(int type, Bundle bundle) { data.add(bundle); }
        public void onRequirePin(boolean online, int count) { pinAsked++; }
        public void onConfirmCardInfo(Bundle bundle) { cardInfo = bundle; }
        public void onRequestOnline(Bundle bundle) { online.add(bundle); }
        public void onConfirmCertInfo(String k, String v) {}
        public void onRequireAmount() { amountAsked++; }
    }
}
