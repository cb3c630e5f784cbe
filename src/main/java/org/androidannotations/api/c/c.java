/*
 * Keeps one process-wide instance that is swapped in through a(c); each listener registered while
 * an instance is installed goes into its ordered, duplicate-free set and gets every HasViews
 * passed to b.
 */
package org.androidannotations.api.c;

import org.androidannotations.api.view.HasViews;

import java.util.LinkedHashSet;
import java.util.Set;

public final class c {

  private static c bnl;

  public static c a(final c broadcaster) {
    // Returns the previously installed instance, which may be null.
    c result = bnl;
    bnl = broadcaster;
    return result;
  }

  private final Set<b_2> bnm = new LinkedHashSet<b_2>();

  public static void a(final b_2 listener) {
    // Without an installed instance the listener is not kept anywhere.
    if (bnl != null) {
      bnl.bnm.add(listener);
    }
  }

  public final void b(final HasViews ev) {
    for (b_2 listener : this.bnm) {
      listener.a(ev);
    }
  }

}
