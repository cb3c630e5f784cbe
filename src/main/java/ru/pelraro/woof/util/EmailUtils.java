/*
 * Treats a value as an email when '@' appears after its first character.
 */
package ru.pelraro.woof.util;

public final class EmailUtils {
    public static boolean isEmail(String value) {
        return value.indexOf('@') > 0;
    }
}
