package com.youzan.router;

import android.content.Context;

/**
 * Entry point for routed calls; its Builder opens routed pages like {@link Navigator.Builder}.
 */
public class Router {

    public static Object call(String name, Object[] args) throws MappingNotFoundException {
        return RouteInvoker.invoke(name, args);
    }

    public static Object invoke(String name, Object... args) throws MappingNotFoundException {
        return RouteInvoker.invoke(name, args);
    }

    public static class Builder extends Navigator.Builder {
        public Builder(Context context) {
            super(context);
        }
    }
}
