/*
 * String helpers; isEmpty is true for null or zero-length input.
 */
package com.cyrevia.util;

public final class StringUtils {

    public static boolean isEmpty(final CharSequence str) {
        return (str == null || str.length() == 0);
    }
}
