/*
 * A Callable that builds a MainThreadPhoneNumberDelegate and runs its afterInject_ before
 * returning it, so the caller receives a fully wired delegate.
 */
package ru.pelraro.woof.controller.registration2;

import android.content.Context;

import java.util.concurrent.Callable;

public final class MainThreadPhoneNumberDelegateCallable implements Callable {
  final Context context;

  public MainThreadPhoneNumberDelegateCallable(Context context) {
    this.context = context;
  }

  @Override
  public final Object call() {
    MainThreadPhoneNumberDelegate bean = MainThreadPhoneNumberDelegate.create(context);
    bean.afterInject_();
    return bean;
  }
}
