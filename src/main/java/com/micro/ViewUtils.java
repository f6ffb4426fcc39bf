/*
 * inject walks from the activity's own class up through its superclasses, stopping before Activity
 * itself. At each level it reads only that class's declared fields and methods, so annotated
 * members of a base activity are bound as well. Fields receive the view found by their id. Each
 * listed id of a method gets its own ClickListener, which calls the method reflectively with the
 * clicked view. The layout must already be set, since findViewById returns null before that and
 * every binding would be skipped.
 */
package com.micro;

import android.app.Activity;
import android.view.View;

import com.micro.view.annotation.ViewInject;
import com.micro.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Binds an activity's @ViewInject fields to its views and its @OnClick methods to their views'
 * clicks (private members included). Ids missing from the layout are skipped.
 */
public class ViewUtils {

    public static void inject(Activity activity) {
        // The walk is needed because getDeclaredFields and getDeclaredMethods never return
        // inherited members.
        for (Class<?> c = activity.getClass(); c != null && c != Activity.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject == null) {
                    continue;
                }
                View view = activity.findViewById(inject.value());
                if (view == null) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(activity, view);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
            for (final Method method : c.getDeclaredMethods()) {
                OnClick onClick = method.getAnnotation(OnClick.class);
                if (onClick == null) {
                    continue;
                }
                // setAccessible lets private methods be bound. A method listed under several ids
                // gets one listener per view, and each of them calls the same method.
                method.setAccessible(true);
                for (int id : onClick.value()) {
                    View view = activity.findViewById(id);
                    if (view != null) {
                        view.setOnClickListener(new ClickListener(activity, method));
                    }
                }
            }
        }
    }

    private static class ClickListener implements View.OnClickListener {
        private final Object target;
        private final Method method;

        ClickListener(Object target, Method method) {
            this.target = target;
            this.method = method;
        }

        @Override
        public void onClick(View v) {
            try {
                // The method must take exactly one View parameter. Any other signature makes
                // invoke throw IllegalArgumentException, which is not caught here.
                method.invoke(target, v);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            } catch (InvocationTargetException e) {
                // Rethrowing the cause surfaces the clicked method's own exception instead of the
                // reflection wrapper.
                throw new RuntimeException(e.getCause());
            }
        }
    }
}
