/*
 * Immutable pair of a name string and a value string; neither is checked for null.
 */
package com.cyrevia.fileslib;

public final class NameValuePair {
    public final String name;
    public final String value;

    public NameValuePair(final String name, final String value) {
        super();
        this.name = name;
        this.value = value;
    }
}
