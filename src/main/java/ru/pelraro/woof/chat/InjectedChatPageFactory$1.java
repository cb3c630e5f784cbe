package ru.pelraro.woof.chat;

import android.content.Context;

import java.util.concurrent.Callable;

/**
 * Factory callable; unlike the others it skips afterInject_, which this class does not define.
 */
final class InjectedChatPageFactory$1
  implements Callable<InjectedChatPageFactory>
{
  final Context context;

  InjectedChatPageFactory$1(Context paramContext) {
    context = paramContext;
  }
  
  @Override
  public final InjectedChatPageFactory call()
  {
    return InjectedChatPageFactory.create(context);
  }
}
