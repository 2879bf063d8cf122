/*
 * Feeds JSON messages to PushSDKManager.onMessage and checks what each uri leads to. setUp signs
 * in and routes the push order screen to an empty activity declared here. It also clears
 * PushSDKManager's static messageProcessor and sends the start broadcast so a processor is
 * installed afresh. uri 100 starts ProxyActivity when the app reports a task with an activity;
 * sent from a worker thread with no tasks set up, it clears the token and the department. uri 301
 * opens the order screen with the parsed order, and uri 10001 uploads logs carrying the signed-in
 * phone.
 */
package com.youzan.meiye.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.youzan.meiye.Await;
import com.youzan.meiye.MeiyeTestApplication;
import com.youzan.meiye.account.ui.ProxyActivity;
import com.youzan.meiye.accountapi.AccountApi;
import com.youzan.meiye.accountapi.Flows;
import com.youzan.meiye.common.model.order.OrderFromPushEntity;
import com.youzan.meiye.common.system.ActionNames;
import com.youzan.mobile.zanlog.ZanLog;
import com.youzan.router.RouterManager;
import com.youzan.stubs.Backend;
import com.youzan.zanpush.PushSDKManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAppTask;

import java.lang.reflect.Field;
import java.util.Collections;

/** Push: the module receiver installs the message processor on app start; the processor routes by uri. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MeiyeTestApplication.class)
public class PushTest {
    /** The order area's screen, standing in on its route. */
    public static class OrderFromPushScreen extends Activity {}

    private Backend backend;
    private Application app;

    @Before
    public void setUp() throws Exception {
        backend = new Backend();
        app = RuntimeEnvironment.getApplication();
        Flows.signOut();
        Flows.signIn("13800000001", "beauty123", 5001);
        RouterManager.addRoute("//order/order_from_push", OrderFromPushScreen.class.getName());
        // The processor lives in a static field, so one installed by an earlier test would remain;
        // nulling it by reflection lets this test's broadcast do the installing.
        Field processor = PushSDKManager.class.getDeclaredField("messageProcessor");
        processor.setAccessible(true);
        processor.set(null, null);
        app.sendBroadcast(new Intent(ActionNames.startAction));
        // Idling the main looper delivers the broadcast before any test pushes a message.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Every message goes to onMessage with the same fixed channel name as its third argument.
     */
    private void push(String json) {
        PushSDKManager.onMessage(app, json, "getui");
    }

    @Test
    public void kickedOffWhileRunningShowsTheDialog() throws Exception {
        // The activity manager is made to report one app task whose info has numActivities 1, the
        // running case this test covers.
        ActivityManager.AppTask task = ShadowAppTask.newInstance();
        ActivityManager.RecentTaskInfo info = new ActivityManager.RecentTaskInfo();
        info.numActivities = 1;
        ((ShadowAppTask) Shadow.extract(task)).setTaskInfo(info);
        shadowOf(app.getSystemService(ActivityManager.class)).setAppTasks(Collections.singletonList(task));
        push("{\"title\":\"在其他设备登录\",\"uri\":100}");
        assertEquals(ProxyActivity.class.getName(), Flows.nextStarted().getComponent().getClassName());
    }

    /** The channel's worker thread delivers it, as Getui's intent service does. */
    @Test
    public void kickedOffWhileClosedForgetsTheSessionAndDepartment() throws Exception {
        Thread worker = new Thread(() -> push("{\"title\":\"在其他设备登录\",\"uri\":100}"));
        worker.start();
        worker.join();
        // The session is cleared asynchronously, so the test waits on hasToken before checking
        // that the department is gone too.
        Await.idleUntil(() -> !AccountApi.getInstance().hasToken());
        assertFalse(AccountApi.getInstance().hasToken());
        assertFalse(AccountApi.getInstance().getStore().hasDepartment());
    }

    @Test
    public void orderPushOpensTheOrder() throws Exception {
        push("{\"uri\":301,\"params\":{\"orderInfo\":{\"orderNo\":\"E20261215001\"},"
                + "\"customerInfo\":{\"name\":\"张三\",\"mobile\":\"13900000000\"}}}");
        Intent next = Flows.nextStarted();
        assertEquals(OrderFromPushScreen.class.getName(), next.getComponent().getClassName());
        // The order arrives as a Parcelable extra under "order_from_push", holding the orderInfo
        // and customerInfo from the message's params.
        OrderFromPushEntity order = next.getParcelableExtra("order_from_push");
        assertEquals("E20261215001", order.orderInfo.orderNo);
        assertEquals("张三", order.customerInfo.name);
    }

    @Test
    public void logPushUploadsTheLogs() throws Exception {
        // Storage permission is granted, ZanLog is initialised and a line is logged before the
        // push, so there is a log to upload.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ZanLog.init(app);
        ZanLog.info("PushTest", "before upload");
        push("{\"uri\":10001}");
        Await.idleUntil(() -> !backend.logUpload.reports().isEmpty());
        // The first upload report carries the phone of the account signed in during setUp.
        assertEquals("13800000001", backend.logUpload.reports().get(0).get("phone").getAsString());
    }
}
