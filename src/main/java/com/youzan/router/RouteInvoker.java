/*
 * Looks up the class that RouterManager maps to a call name, scans its public methods for a static
 * method with that same name, the @Call annotation and as many parameters as arguments were given,
 * and invokes the first match reflectively.
 */
package com.youzan.router;

import com.youzan.router.annotation.Call;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Runs the {@code @Call} method registered under a name; the number of arguments picks among
 * overloads.
 */
public class RouteInvoker {

    public static Object invoke(String name, Object... args) throws MappingNotFoundException {
        // A null array, as from invoke(name, (Object[]) null), is treated as no arguments.
        Object[] values = args == null ? new Object[0] : args;
        // getMethods includes inherited public methods and returns them in no specified order.
        for (Method method : RouterManager.callClass(name).getMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(Call.class)
                    && Modifier.isStatic(method.getModifiers())
                    && method.getParameterTypes().length == values.length) {
                try {
                    // Parameter types are not matched beforehand, so an argument of the wrong type
                    // makes Method.invoke throw IllegalArgumentException.
                    return method.invoke(null, values);
                } catch (InvocationTargetException e) {
                    // Unwraps the target's own exception so callers see what the @Call method
                    // threw; only checked causes get wrapped in RuntimeException.
                    Throwable cause = e.getCause();
                    if (cause instanceof RuntimeException) {
                        throw (RuntimeException) cause;
                    }
                    if (cause instanceof Error) {
                        throw (Error) cause;
                    }
                    throw new RuntimeException(cause);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new MappingNotFoundException("No @Call " + name + " taking " + values.length + " arguments");
    }
}
