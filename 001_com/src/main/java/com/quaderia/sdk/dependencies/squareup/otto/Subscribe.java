package com.quaderia.sdk.dependencies.squareup.otto;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a public method taking exactly one parameter as a handler of the event Bus. Once
 * the owning object is registered, the method receives every posted event whose type is the
 * parameter type or a subtype of it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscribe {
}
