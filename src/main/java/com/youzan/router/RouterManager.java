/*
 * Holds two static tables that map page paths and call names to class names, filled by init and by
 * addRoute and addCall. Navigator resolves paths through routeClass, and RouteInvoker resolves
 * names through callClass. Both lookups load the class with Class.forName at the time of use, and
 * turn either a missing key or a missing class into MappingNotFoundException. Writes and lookups
 * all synchronize on the RouterManager class.
 */
package com.youzan.router;

import java.util.HashMap;
import java.util.Map;

/**
 * The route table: paths of the {@code @Nav} activities and names of the {@code @Call} methods,
 * each mapped to the NAME of its class. A class is loaded only when its route is used, so modules
 * that are not in the app simply do not resolve.
 */
public class RouterManager {
    private static final Map<String, String> routes = new HashMap<>();
    private static final Map<String, String> calls = new HashMap<>();

    public static void init() {
        // init must run before any routing. Registering a path again afterwards replaces its class
        // name, since put overwrites.
        addRoute("//home/main", "com.youzan.meiye.main.ui.MainActivity");
        addRoute("//setting/main", "com.youzan.meiye.main.ui.SettingsActivity");
        addRoute("//account/login", "com.youzan.meiye.account.ui.LoginActivity");
        addRoute("//account/shop_select", "com.youzan.meiye.account.ui.SelectShopActivity");
        addRoute("//member/search", "com.youzan.meiye.member.ui.MemberSearchActivity");
        addRoute("//order/order_detail", "com.youzan.meiye.order.ui.OrderDetailActivity");
        addRoute("//order/order_main", "com.youzan.meiye.order.ui.OrderListActivity");
        addRoute("//order/order_sale_slip_detail", "com.youzan.meiye.order.ui.OrderSaleSlipDetailActivity");
        addRoute("//order/order_from_push", "com.youzan.meiye.order.ui.OrderFromPushActivity");
        addRoute("//pay/pay_proxy", "com.youzan.meiye.pay.ui.PayProxyActivity");
        addRoute("//pay/gathering", "com.youzan.meiye.pay.ui.GatheringActivity");
        addRoute("//banka/main", "com.youzan.meiye.banka.ui.BanKaMainActivity");
        addRoute("//banka/recharge_main", "com.youzan.meiye.banka.ui.recharge.RechargeActivity");

        // Several names may share one class. RouteInvoker matches the method by this name, so each
        // name must equal a @Call method name in that class.
        addCall("getPosSetting", "com.youzan.meiye.pay.PayRouter");
        addCall("uploadSwipeCardResult", "com.youzan.meiye.pay.PayRouter");
        addCall("tempPay", "com.youzan.meiye.pay.PayRouter");
        addCall("startProxyForSingleLoginFromPush", "com.youzan.meiye.account.AccountLauncher");
        // Two overloads; the number of arguments picks one.
        addCall("print", "com.youzan.meiye.common.PrintHelper");
        addCall("temp_member", "com.youzan.meiye.member.MemberRoutes");
        addCall("temp_banka", "com.youzan.meiye.banka.BankaRouter");
        addCall("temp_welcome", "com.youzan.meiye.welcome.WelcomeRouter");
    }

    /**
     * Nothing checks that the class exists until the route is first used.
     */
    public static synchronized void addRoute(String path, String className) {
        routes.put(path, className);
    }

    public static synchronized void addCall(String name, String className) {
        calls.put(name, className);
    }

    static Class<?> routeClass(String path) throws MappingNotFoundException {
        return load(path, routes);
    }

    static Class<?> callClass(String name) throws MappingNotFoundException {
        return load(name, calls);
    }

    /**
     * Static synchronized, so it takes the same class lock as the add methods; HashMap alone gives
     * no thread safety.
     */
    private static synchronized Class<?> load(String key, Map<String, String> table) {
        String className = table.get(key);
        if (className == null) {
            throw new MappingNotFoundException("No mapping for " + key);
        }
        try {
            // Class.forName initializes the class on its first load, so its static initializers
            // run inside this lookup.
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Keeps the ClassNotFoundException as the cause, which separates a class that cannot
            // be loaded from an unregistered key.
            throw new MappingNotFoundException("No class " + className + " for " + key, e);
        }
    }
}
