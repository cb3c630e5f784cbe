/*
 * Marks statistics interfaces and methods with event naming and senders. DEFAULT_NAME is a
 * sentinel default that lets StatisticsHandler tell an unset name or prefix from an explicit empty
 * one. An empty senders list leaves the choice to an enclosing type.
 */
package ru.pelraro.woof.statistics;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public  @interface Stat {
  public static final String DEFAULT_NAME = "ru.pelraro.woof.statistics.Stat.Default.Name";
  
  String name() default "ru.pelraro.woof.statistics.Stat.Default.Name";
  
  String prefix() default "ru.pelraro.woof.statistics.Stat.Default.Name";
  
  Class<? extends Sender>[] senders() default {};
}
