/*
 * Checks NetClient calls end to end against a stub server used as the API host. Requests to a host
 * in a base URL arrive at the stub with that host in an X-Original-Host header, and the JSON
 * envelope reaches the subscriber. An HTML body and a stopped server each become a NetException
 * with its own code, and an auth-error code becomes a logout broadcast instead. call subscribes
 * through SchedulerTransformer and polls the shared result field, which the subscriber fills with
 * either a value or a NetException.
 */
package com.youzan.mobile.zannet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.youzan.mobile.zannet.e.ErrorCodePolicy;
import com.youzan.mobile.zannet.exception.NetException;
import com.youzan.mobile.zannet.f.PolicyHolder;
import com.youzan.mobile.zannet.f.SilentSubscriber;
import com.youzan.mobile.zannet.transformer.SchedulerTransformer;
import com.youzan.stubs.StubServer;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.http.GET;
import rx.Observable;

@RunWith(RobolectricTestRunner.class)
public class ZanNetTest {

    /**
     * Field names match the JSON keys the stub returns, kdtId and name.
     */
    public static class Shop {
        public long kdtId;
        public String name;
    }

    /**
     * Matches the outer reply: a numeric code and the shop under data.
     */
    public static class ShopEnvelope {
        public int code;
        public Shop data;
    }

    interface ShopService {
        @GET("shop")
        Observable<ShopEnvelope> shop();
    }

    private StubServer server;
    /**
     * Written by the subscriber and read by call and the tests; null means nothing has arrived
     * yet.
     */
    private final AtomicReference<Object> result = new AtomicReference<>();
    /**
     * Records the original host header seen by the stub route, so a test can check which host the
     * request was aimed at.
     */
    private final AtomicReference<String> seenHost = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        server = new StubServer().useAsApiHost();
        // Serves the envelope for requests whose base URL ends in /api/gw/.
        server.route("/api/gw/shop", exchange -> {
            seenHost.set(exchange.getRequestHeaders().getFirst("X-Original-Host"));
            StubServer.reply(exchange, 200, "{\"code\":0,\"data\":{\"kdtId\":42,\"name\":\"Rose\"}}");
        });
        // Serves a 200 reply whose body is not JSON, for the parse-failure case.
        server.route("/broken/shop", exchange -> StubServer.reply(exchange, 200, "<html>busy</html>"));
        Application app = RuntimeEnvironment.getApplication();
        NetClient.init(app);
        // A plain OkHttpClient is set explicitly for these calls.
        NetClient.setClient(new okhttp3.OkHttpClient());
    }

    @After
    public void tearDown() {
        server.stop();
        // Restores a default ErrorCodePolicy so the auth-error override from one test does not
        // carry into others.
        PolicyHolder.setPolicy(new ErrorCodePolicy());
    }

    /**
     * A successful value and a NetException both land in the same shared result field.
     */
    private SilentSubscriber<Object> subscriber() {
        return new SilentSubscriber<Object>() {
            @Override
            public void onNext(Object value) {
                result.set(value);
            }

            @Override
            public void onNetError(NetException error) {
                result.set(error);
            }
        };
    }

    private Object call(Observable<?> observable) throws InterruptedException {
        // SchedulerTransformer moves delivery off the calling thread, hence the polling below.
        observable.compose(new SchedulerTransformer<>()).subscribe(subscriber());
        // Waits up to 10 s, draining the main looper each pass so deliveries posted there run;
        // returns null on timeout.
        long deadline = System.currentTimeMillis() + 10_000;
        while (result.get() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return result.get();
    }

    private ShopService service(String baseUrl) {
        return ZanNetHttpClient.getInstance().getRetrofit(baseUrl).create(ShopService.class);
    }

    @Test
    public void envelopeFromTheApiHostReachesTheSubscriber() throws Exception {
        ShopEnvelope envelope = (ShopEnvelope) call(service("https://shop.example/api/gw/").shop());

        assertEquals(42, envelope.data.kdtId);
        assertEquals("Rose", envelope.data.name);
        assertEquals("shop.example", seenHost.get());
    }

    @Test
    public void malformedBodyAndUnreachableHostBecomeNetExceptions() throws Exception {
        // A 200 reply with an HTML body fails to parse and arrives as code 1101.
        assertEquals(1101, ((NetException) call(service("https://shop.example/broken/").shop())).code);

        // Cleared because call polls until the field is non-null and would otherwise return the
        // previous error at once.
        result.set(null);
        // The URL is taken before stopping, so the next call targets a port that no longer
        // answers, which arrives as code 1001.
        String deadHost = server.url();
        server.stop();
        assertEquals(1001, ((NetException) call(service(deadHost + "/api/gw/").shop())).code);
    }

    @Test
    public void authErrorCodeLogsOutByBroadcastInsteadOfReachingTheSubscriber() throws Exception {
        // Treats only 40010 as an auth error for this test.
        PolicyHolder.setPolicy(new ErrorCodePolicy() {
            @Override
            public boolean isAuthError(int code) {
                return code == 40010;
            }
        });

        // Subscribed without SchedulerTransformer, so the error is handled synchronously and can
        // be checked right away.
        Observable.error(new NetException("token expired", 40010)).subscribe(subscriber());

        // An auth error must not reach onNext or onNetError.
        assertNull(result.get());
        // The first broadcast sent by the application is the logout, carrying the error's message
        // as an extra.
        Intent logout = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.youzan.mobile.zannet.AUTH_FAIL", logout.getAction());
        assertEquals("token expired", logout.getStringExtra("ARGS_LOGOUT_MESSAGE"));
    }
}
