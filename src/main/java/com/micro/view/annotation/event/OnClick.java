package com.micro.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The view ids whose clicks call a method(View), bound by com.micro.ViewUtils.inject. */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnClick {
    /**
     * Several ids may share one method; the clicked view is passed in so the method can tell them
     * apart.
     */
    int[] value();
}
