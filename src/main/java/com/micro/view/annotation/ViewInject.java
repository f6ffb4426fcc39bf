package com.micro.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The view id a field is bound to by com.micro.ViewUtils.inject. */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
    /**
     * Runtime retention lets ViewUtils read this annotation by reflection. If the id is missing
     * from the layout, the field is left unchanged.
     */
    int value();
}
