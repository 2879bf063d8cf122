/*
 * Checks both halves of the router. Paths registered with RouterManager.addRoute resolve to an
 * activity class, which Navigator starts with the builder's flags and extras. Names registered
 * with addCall resolve to a class whose @Call static methods are picked by name and argument
 * count. The last test shows that unregistered names, unloadable classes, methods without @Call
 * and unmatched argument counts all end in MappingNotFoundException, with no activity started.
 */
package com.youzan.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;

import com.youzan.router.annotation.Call;
import com.youzan.router.annotation.Nav;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RouterTest {

    @Nav("//test/target")
    public static class TargetActivity extends Activity {
    }

    public static class TestCalls {
        @Call
        public static String describe(String a) {
            return "one:" + a;
        }

        @Call
        public static String describe(String a, int b) {
            return "two:" + a + b;
        }

        @Call
        public static void fail() {
            throw new IllegalStateException("failed");
        }

        public static String hidden() {
            return "not routed";
        }
    }

    @Test
    public void navigateOpensTheRegisteredActivityWithExtrasAndFlags() {
        // The route is added by hand with the class name, under the same path as the @Nav above.
        RouterManager.addRoute("//test/target", TargetActivity.class.getName());
        Application app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        bundle.putInt("payment_type", 3);

        // The flags, the bundle and the extras added one by one all land on the single intent
        // checked below.
        new Navigator.Builder(app).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .setBundle(bundle).with("order_no", "42").putBoolean("ORDER_TYPE", true)
                .putExtra("point", new Point(1, 2)).build().navigate("//test/target");

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(TargetActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, started.getFlags());
        assertEquals(3, started.getIntExtra("payment_type", 0));
        assertEquals("42", started.getStringExtra("order_no"));
        assertTrue(started.getBooleanExtra("ORDER_TYPE", false));
        assertEquals(new Point(1, 2), started.getParcelableExtra("point"));
        // getIntent resolves the same path to an intent without starting anything.
        assertEquals(TargetActivity.class.getName(),
                Navigator.getIntent(app, "//test/target").getComponent().getClassName());
    }

    @Test
    public void callRunsTheAnnotatedMethodPickedByNameAndArgumentCount() {
        RouterManager.addCall("describe", TestCalls.class.getName());
        RouterManager.addCall("fail", TestCalls.class.getName());

        // One argument picks describe(String), giving one:a. "b" and 7 pick describe(String, int),
        // giving two:b7.
        assertEquals("one:a", Router.call("describe", new Object[]{"a"}));
        assertEquals("two:b7", RouteInvoker.invoke("describe", "b", 7));
        // The IllegalStateException from fail reaches the caller as thrown, not wrapped.
        assertThrows(IllegalStateException.class, () -> Router.invoke("fail"));
    }

    @Test
    public void unknownOrUnloadablePathsAndNamesThrow() {
        RouterManager.init();
        RouterManager.addCall("hidden", TestCalls.class.getName());
        // A class name that cannot be loaded, registered both as a call and as a route.
        RouterManager.addCall("unloadable", "com.youzan.meiye.NotInThisBuild");
        RouterManager.addRoute("//unloadable/page", "com.youzan.meiye.NotInThisBuild");
        Application app = RuntimeEnvironment.getApplication();

        assertThrows(MappingNotFoundException.class,
                () -> new Router.Builder(app).build().navigate("//no/such_page"));
        assertNull(Navigator.getIntent(app, "//no/such_page"));
        // Registered by name, but the class is not in this build.
        assertThrows(MappingNotFoundException.class, () -> new Router.Builder(app).build().navigate("//unloadable/page"));
        assertThrows(MappingNotFoundException.class, () -> Router.call("unloadable", new Object[0]));
        // What WebViewFragment asks for every page action: nothing registers it.
        assertThrows(MappingNotFoundException.class, () -> Router.invoke("doAction.share", "{}", null));
        // A registered class without @Call on the method, or with another argument count.
        assertThrows(MappingNotFoundException.class, () -> Router.invoke("hidden"));
        RouterManager.addCall("describe", TestCalls.class.getName());
        // Three arguments match neither describe overload.
        assertThrows(MappingNotFoundException.class, () -> Router.invoke("describe", "a", 1, 2));
        // None of the failed navigations started an activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
