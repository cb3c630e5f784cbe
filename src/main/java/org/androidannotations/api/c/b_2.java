package org.androidannotations.api.c;

/**
 * Receives each event passed to the broadcaster's b.
 */
public interface b_2 {
    public void a(a_2 ev);
}
