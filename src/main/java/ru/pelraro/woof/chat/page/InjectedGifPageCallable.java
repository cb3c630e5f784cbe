/*
 * Produces a ready InjectedGifPage when called, running create() and then afterInject_() in the
 * order that page needs.
 */
package ru.pelraro.woof.chat.page;

import android.content.Context;

import java.util.concurrent.Callable;

public final class InjectedGifPageCallable implements Callable {

  final Context val$context;

  public InjectedGifPageCallable(Context context) {
    val$context = context;
  }

  public final Object call() {
    InjectedGifPage page = InjectedGifPage.create(val$context);
    page.afterInject_();
    return page;
  }

}
