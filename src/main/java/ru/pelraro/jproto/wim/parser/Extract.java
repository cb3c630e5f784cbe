/*
 * Runtime annotation on a type listing JSON paths; ResponseParser splits each path on "->" and
 * lifts each named object's members into the enclosing object before binding.
 */
package ru.pelraro.jproto.wim.parser;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Extract {
    /** Specifies path in JSON response. */
    String[] value();
}
