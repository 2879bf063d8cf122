/*
 * Attaches and detaches presenters held in annotated fields of a view, using reflection. The walk
 * starts at the view's runtime class and goes up through every superclass. Each class marked
 * AutoLifePresenterClass has its declared fields scanned. Each field marked AutoLifePresenter
 * whose type is an IPresenter gets attach(view) or detach() invoked. Reflection errors are
 * swallowed, so a failing field is skipped and the scan continues.
 */
package com.youzan.meiye.base.utils;

import android.support.annotation.NonNull;

import com.youzan.meiye.base.annotations.AutoLifePresenter;
import com.youzan.meiye.base.annotations.AutoLifePresenterClass;
import com.youzan.meiye.base.presenter.IPresenter;
import com.youzan.meiye.base.presenter.IView;
import com.youzan.mobile.zanlog.ZanLog;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class LifePresenterHelper {

    public static void attachPresenters(@NonNull IView view) {
        Class clazz = view.getClass();
        // Subclass fields are handled before superclass fields. Unmarked classes are skipped, but
        // the walk continues past them.
        while (clazz != null) {
            if (clazz.isAnnotationPresent(AutoLifePresenterClass.class)) {
                attachPresenters(view, clazz);
            }
            clazz = clazz.getSuperclass();
        }
    }

    private static void attachPresenters(@NonNull IView view, Class clazz) {
        // getDeclaredFields returns only this class's own fields, private ones included, which is
        // why the callers walk the hierarchy.
        for (Field field : clazz.getDeclaredFields()) {
            if (field.isAnnotationPresent(AutoLifePresenter.class)
                    && IPresenter.class.isAssignableFrom(field.getType())) {
                // Makes a private field readable before its value is fetched.
                field.setAccessible(true);
                try {
                    // attach is looked up by its IView parameter type on the field's declared
                    // type. getMethod finds only public methods.
                    Method method = field.getType().getMethod("attach", IView.class);
                    method.invoke(field.get(view), view);
                    ZanLog.info("CodeHelper", "attach--" + clazz.getSimpleName());
                } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                    // do nothing
                }
            }
        }
    }

    public static void detachPresenters(@NonNull IView view) {
        Class clazz = view.getClass();
        while (clazz != null) {
            if (clazz.isAnnotationPresent(AutoLifePresenterClass.class)) {
                detachPresenters(view, clazz);
            }
            clazz = clazz.getSuperclass();
        }
    }

    private static void detachPresenters(@NonNull IView view, Class clazz) {
        for (Field field : clazz.getDeclaredFields()) {
            if (field.isAnnotationPresent(AutoLifePresenter.class)
                    && IPresenter.class.isAssignableFrom(field.getType())) {
                field.setAccessible(true);
                try {
                    // detach is looked up with no parameters and invoked on the field's current
                    // value.
                    Method method = field.getType().getMethod("detach");
                    method.invoke(field.get(view));
                    ZanLog.info("CodeHelper", "detach--" + clazz.getSimpleName());
                } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                    // do nothing
                }
            }
        }
    }
}
