package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnCompoundButtonCheckedChange;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Stand-in for xUtils 2 (com.lidroid.xutils) ViewUtils: sets @ViewInject fields to the views found under the root
 * and wires @OnClick / @OnCompoundButtonCheckedChange methods (also of the app's superclasses); ids not found are skipped.
 */
public class ViewUtils {

    public static void inject(Activity activity) {
        inject(activity, activity.getWindow().getDecorView());
    }

    public static void inject(final Object handler, View root) {
        for (Class<?> c = handler.getClass(); c != null && !c.getName().matches("(android|java)\\..*"); c = c.getSuperclass()) {
            try {
                for (Field f : c.getDeclaredFields()) {
                    ViewInject vi = f.getAnnotation(ViewInject.class);
                    View v = vi == null ? null : root.findViewById(vi.value());
                    if (v != null) {
                        f.setAccessible(true);
                        f.set(handler, v);
                    }
                }
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
            for (final Method m : c.getDeclaredMethods()) {
                OnClick oc = m.getAnnotation(OnClick.class);
                OnCompoundButtonCheckedChange cc = m.getAnnotation(OnCompoundButtonCheckedChange.class);
                if (oc != null || cc != null) {
                    m.setAccessible(true);
                }
                for (int id : oc == null ? new int[0] : oc.value()) {
                    View v = root.findViewById(id);
                    if (v != null) {
                        v.setOnClickListener(view -> call(m, handler, view));
                    }
                }
                for (int id : cc == null ? new int[0] : cc.value()) {
                    View v = root.findViewById(id);
                    if (v instanceof CompoundButton) {
                        ((CompoundButton) v).setOnCheckedChangeListener((b, checked) -> call(m, handler, b, checked));
                    }
                }
            }
        }
    }

    private static void call(Method m, Object handler, Object... args) {
        try {
            m.invoke(handler, args);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
