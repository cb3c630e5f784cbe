package org.androidannotations.api;

/** Provides a dependency when asked. */
public interface d<T> {
    T get();
}
