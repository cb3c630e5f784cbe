/*
 * Produces a ready InjectedImagePage when called, running create() and then afterInject_() in the
 * order that page needs.
 */
package ru.pelraro.woof.chat.page;

import android.content.Context;

import java.util.concurrent.Callable;

public final class InjectedImagePageCallable implements Callable {

  final Context val$context;

  public InjectedImagePageCallable(Context context) {
    val$context = context;
  }

  public final Object call() {
    InjectedImagePage page = InjectedImagePage.create(val$context);
    page.afterInject_();
    return page;
  }

}
