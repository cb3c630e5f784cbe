package ru.pelraro.jproto.http;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface FormField {

    /**
     * Overrides name of a field in a form data
     * @return name of field in form data
     */
    public String value() default "";

    /**
     * Name of a field that controls serialization of this one: this field is
     * skipped when that field is non-null and not false; a leading "!" inverts it
     * @return name of the condition field
     */
    public String dependsOn() default "";

    /**
     * Serializes the fields of the value under this field's name as key=value pairs
     * @return nested field
     */
    public boolean nested() default false;

    /**
     * For collections: true passes each element under the same key separately,
     * false joins the elements with commas into one value
     * @return whether elements are passed separately
     */
    public boolean joined() default false;
}
