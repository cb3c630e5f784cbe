/*
 * Produces a ready InjectedTextPage when called, running create() and then afterInject_() in the
 * order that page needs.
 */
package ru.pelraro.woof.chat.page;

import android.content.Context;

import java.util.concurrent.Callable;

public final class InjectedTextPageCallable implements Callable {

  final Context val$context;

  public InjectedTextPageCallable(Context context) {
    val$context = context;
  }

  public final Object call() {
    InjectedTextPage page = InjectedTextPage.create(val$context);
    page.afterInject_();
    return page;
  }

}
