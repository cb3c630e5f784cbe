/*
 * Produces a ready InjectedLinkPage when called, running create() and then afterInject_() in the
 * order its object graph needs.
 */
package ru.pelraro.woof.chat.page;

import android.content.Context;

import java.util.concurrent.Callable;

public final class InjectedLinkPageCallable implements Callable {

  final Context val$context;

  public InjectedLinkPageCallable(Context context) {
    val$context = context;
  }

  public final Object call() {
    InjectedLinkPage page = InjectedLinkPage.create(val$context);
    page.afterInject_();
    return page;
  }

}
