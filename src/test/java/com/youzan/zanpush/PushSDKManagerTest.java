/*
 * Robolectric tests run PushSDKManager against the vendor push SDK classes and check two things
 * for each channel: the token it hands out and the message path to a BusinessMessageProcessor.
 * Each test picks the channel through a system property: EMUI selects Huawei, MIUI selects Xiaomi,
 * and with neither set the Getui test expects a Getui token. Tokens are read from the stream
 * returned by getPushConnToken. Messages are recorded by the anonymous processor. The SDKs work
 * through started services and main-looper posts, so await has to play that part of the system
 * until the expected result appears.
 */
package com.youzan.zanpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.huawei.hms.support.api.push.PushReceiver;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.PushService;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.youzan.zanpush.connection.GetuiPushConnection;
import com.youzan.zanpush.connection.HuaweiPushConnection;
import com.youzan.zanpush.connection.XiaomiPushConnection;
import com.youzan.zanpush.service.GetuiPushMessageService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The channel picked by the ROM hands out a prefixed token, and its messages reach the processor,
 * through the stand-in SDKs' services and receivers.
 */
@RunWith(RobolectricTestRunner.class)
public class PushSDKManagerTest {
    /**
     * The payload pushed through every channel; the processor must receive it unchanged, after its
     * channel name.
     */
    private static final String MESSAGE = "{\"uri\":301,\"title\":\"t\"}";

    private Application app;
    /**
     * Callbacks append to these lists while await's loop reads them, and a copy-on-write list
     * keeps those reads and writes from clashing.
     */
    private final List<String> tokens = new CopyOnWriteArrayList<>();
    private final List<String> messages = new CopyOnWriteArrayList<>();
    /**
     * Records each message as "passway:data", for example "getui:" followed by MESSAGE, which is
     * the exact form the message tests compare against.
     */
    private final BusinessMessageProcessor processor = new BusinessMessageProcessor() {
        @Override
        public void newMessage(Context context, String messageData, String passway) {
            messages.add(passway + ":" + messageData);
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The connections are singletons: forget the ids an earlier test cached.
        GetuiPushConnection.getInstance().setClientId(null);
        HuaweiPushConnection.getInstance().setToken(null);
        XiaomiPushConnection.getInstance().setRegId(null);
    }

    /** Plays the system: idles the main looper and runs the services that were started. */
    private void await(BooleanSupplier done) throws Exception {
        // The 30-second cap stops a token or message that never arrives from hanging the test; the
        // assertion that follows then fails instead.
        long deadline = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent;
            // Robolectric only records startService calls. Each recorded call is built and started
            // here, and the inner loop drains the queue, because a service such as the Getui
            // PushService starts another service in turn.
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(cls, intent).create().startCommand(0, 1);
            }
            // A short pause gives work queued elsewhere time to finish before the condition is
            // checked again.
            Thread.sleep(10);
        }
    }

    private String fetchToken() throws Exception {
        tokens.clear();
        PushSDKManager.getPushConnToken(app).subscribe(event -> tokens.add(event.token));
        await(() -> !tokens.isEmpty());
        // Exactly one token is expected per fetch, so a second emission fails the test.
        assertEquals(1, tokens.size());
        return tokens.get(0);
    }

    @Test
    public void getuiTokenIsTheClientIdWithPrefix() throws Exception {
        String token = fetchToken();
        // The client id is a UUID with its dashes removed, so the token is "getui_" followed by 32
        // hex digits.
        assertTrue(token, token.matches("getui_[0-9a-f]{32}"));
        assertEquals("getui_" + PushManager.getInstance().getClientid(app), token);
    }

    @Test
    public void huaweiTokenHasPrefixFromReceiverAndFromCallback() throws Exception {
        // The EMUI version property makes PushSDKManager choose the Huawei channel.
        ShadowSystemProperties.override("ro.build.version.emui", "EmotionUI_9.1.0");
        // First connection: HMS answers with an empty token and broadcasts it to the receiver.
        String first = fetchToken();
        // The "huawei_" prefix alone is 7 characters, so a length over 20 proves a generated token
        // follows it; the second fetch must then return the same token, this time from the
        // callback.
        assertTrue(first, first.startsWith("huawei_") && first.length() > 20);
        // Next connection: HMS answers with the token it made.
        assertEquals(first, fetchToken());
        // With HMS reported as available, connectResolveActivity with request code 101 must return
        // false.
        assertFalse(PushSDKManager.connectResolveActivity(Robolectric.buildActivity(android.app.Activity.class).get(), 101));
    }

    @Test
    public void xiaomiTokenIsTheRegIdWithPrefix() throws Exception {
        // The MIUI version name makes PushSDKManager choose the Xiaomi channel.
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V12");
        String token = fetchToken();
        assertEquals("xiaomi_" + MiPushClient.getRegId(app), token);
        assertTrue(token, token.length() > 40);
    }

    @Test
    public void getuiMessageReachesProcessor() throws Exception {
        // initPush has to run before the message is sent, so that the processor is registered to
        // receive it.
        PushSDKManager.initPush(app, processor);
        // Acts as the push server: the payload bytes go to the app's Getui service with
        // ACTION_TRANSMIT.
        app.startService(new Intent(app, GetuiPushMessageService.class).setAction(PushService.ACTION_TRANSMIT)
                .putExtra(PushService.EXTRA_PAYLOAD, MESSAGE.getBytes(StandardCharsets.UTF_8)));
        await(() -> !messages.isEmpty());
        assertEquals("getui:" + MESSAGE, messages.get(0));
    }

    @Test
    public void huaweiMessageReachesProcessor() throws Exception {
        ShadowSystemProperties.override("ro.build.version.emui", "EmotionUI_9.1.0");
        PushSDKManager.initPush(app, processor);
        // Sends the pass-through broadcast as HMS would, with the payload as UTF-8 bytes.
        app.sendBroadcast(new Intent(PushReceiver.ACTION_PUSH_MESSAGE)
                .putExtra(PushReceiver.EXTRA_MESSAGE, MESSAGE.getBytes(StandardCharsets.UTF_8)));
        await(() -> !messages.isEmpty());
        assertEquals("huawei:" + MESSAGE, messages.get(0));
    }

    @Test
    public void xiaomiMessageReachesProcessor() throws Exception {
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V12");
        PushSDKManager.initPush(app, processor);
        MiPushMessage message = new MiPushMessage();
        message.setContent(MESSAGE);
        // The Xiaomi message travels as a MiPushMessage extra, with the payload as its content.
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE)
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, message));
        await(() -> !messages.isEmpty());
        assertEquals("xiaomi:" + MESSAGE, messages.get(0));
    }
}
