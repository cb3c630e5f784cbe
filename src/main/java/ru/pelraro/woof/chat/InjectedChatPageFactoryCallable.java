/*
 * Defers creating an InjectedChatPageFactory for the saved context until call runs. Unlike the
 * pager callable, no afterInject_ step follows.
 */
package ru.pelraro.woof.chat;

import android.content.Context;

import java.util.concurrent.Callable;

final class InjectedChatPageFactoryCallable
  implements Callable<InjectedChatPageFactory>
{
  final Context context;

  InjectedChatPageFactoryCallable(Context paramContext) {
    context = paramContext;
  }
  
  @Override
  public final InjectedChatPageFactory call()
  {
    return InjectedChatPageFactory.create(context);
  }
}
