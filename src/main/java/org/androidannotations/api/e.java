package org.androidannotations.api;

/** A provider that creates (or looks up) its dependency on every get(). */
public abstract class e implements d {
    public abstract Object yd();

    @Override
    public Object get() {
        return yd();
    }
}
