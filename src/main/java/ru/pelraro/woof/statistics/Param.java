/*
 * Names a parameter of a statistics method. Runtime retention lets StatisticsHandler read it as
 * the event parameter key.
 */
package ru.pelraro.woof.statistics;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER})
public @interface Param {
  String value();
}
