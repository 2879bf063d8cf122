/*
 * Runs key check-in and ISO 8583 exchanges against a CheckInHost on a local port. Before each test
 * the host is started, its port is stored in the "share_data" preferences, and terminal and
 * merchant ids are set as system properties. The host's journal records each message it handles,
 * in order. The third test uses only the two response parsers, checking that both find field 64
 * past a 40-byte field 43.
 */
package com.britetra.huiyuanbao.pay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.britetra.huiyuanbao.pay.iso8583util.Iso8583MessageBuilder;
import com.britetra.huiyuanbao.pay.iso8583util.IsoMessageUtil;
import com.britetra.huiyuanbao.pay.iso8583util.IsoSocketClient;
import com.britetra.huiyuanbao.pay.iso8583util.PayResponse;
import com.britetra.huiyuanbao.pay.keyexchange.KeyCheckInTask;
import com.britetra.huiyuanbao.pay.pinpad.PinKeyLoader;
import com.landicorp.android.eptapi.pinpad.Pinpad;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

import payhost.CheckInHost;

@RunWith(RobolectricTestRunner.class)
public class KeyCheckInTest {
    private CheckInHost host;

    @Before
    public void startHost() throws Exception {
        host = CheckInHost.start();
        // commit() writes synchronously, so the port is in place when the test body starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("share_data", Context.MODE_PRIVATE)
                .edit().putInt("port", host.getPort()).commit();
        System.setProperty("britetra.termId", "10000001");
        System.setProperty("britetra.merId", "898100000000001");
    }

    @After
    public void stopHost() throws Exception {
        host.close();
        // Cleared so later tests do not inherit these ids.
        System.clearProperty("britetra.termId");
        System.clearProperty("britetra.merId");
    }

    /** Key check-in: the network message goes out, the keys of field 62 land in the PIN pad. */
    @Test
    public void checkInLoadsTheHostsWorkingKeys() {
        Pinpad pinpad = new Pinpad(1, "IPP");
        new KeyCheckInTask(pinpad, RuntimeEnvironment.getApplication()).checkIn();

        // Check-in is one message, and the host's mac of sample bytes must equal what the pad's
        // a(16, 2, data) returns for them.
        assertEquals(Collections.singletonList("checkin"), host.journal());
        byte[] data = "0200 test message".getBytes(StandardCharsets.US_ASCII);
        assertNotNull(host.mac(data));
        assertArrayEquals(host.mac(data), pinpad.a(16, 2, data));
        assertNotNull(pinpad.b(256, 3, new byte[8]));
    }

    /** ISO 8583 request with MAC: accepted under the checked-in MAC key, refused (A0) under another. */
    @Test
    public void requestMacIsMadeWithTheCheckedInKey() throws Exception {
        Pinpad pinpad = new Pinpad(1, "IPP");
        Context context = RuntimeEnvironment.getApplication();
        new KeyCheckInTask(pinpad, context).checkIn();

        byte[] request = Iso8583MessageBuilder.buildSimpleRequest(pinpad, "10000001", "898100000000001");
        PayResponse accepted = IsoSocketClient.open(context).sendRequest(request);
        assertEquals("00", accepted.getResponseCode());

        // Loading another MAC key into the same pad makes the host refuse the next request with
        // A0.
        PinKeyLoader.loadMacKey(new byte[8], pinpad);
        request = Iso8583MessageBuilder.buildSimpleRequest(pinpad, "10000001", "898100000000001");
        PayResponse refused = IsoSocketClient.open(context).sendRequest(request);
        assertFalse(refused.success);
        assertEquals("A0", refused.getResponseCode());
        // The journal keeps every message in order with its response code.
        assertEquals(Arrays.asList("checkin", "request:00", "request:A0"), host.journal());
    }

    /** A response carrying field 43 (40 bytes): the fields after it are read from their own place. */
    @Test
    public void responseWithField43KeepsTheFieldsAfterIt() {
        StringBuilder name = new StringBuilder();
        // Forty pairs of hex "20" give 80 hex digits, the 40 bytes of field 43.
        for (int n = 0; n < 40; n++) name.append("20");
        String response = "000000000000000000000000000000" + "0000000002200001" + "3030" + name + "0123456789ABCDEF";

        // Both parsers must return the last 16 characters as field 64, so a wrong step over field
        // 43 would give a shifted value.
        assertEquals("0123456789ABCDEF", IsoMessageUtil.parseMessageAlt(response).get(64));
        assertEquals("0123456789ABCDEF", IsoMessageUtil.parseMessageAscii(response).get(64));
    }
}
