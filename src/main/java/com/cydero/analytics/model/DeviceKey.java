/*
 * Runtime-retained annotation that attaches a string key to a field or method, so reflection can
 * read it.
 */
package com.cydero.analytics.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.jetbrains.annotations.NotNull;

@Target({ElementType.FIELD, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface DeviceKey {
    @NotNull String value();
}
