/*
 * Defers building a pager. call creates an InjectedChatMessagePager for the saved context and runs
 * its afterInject_ before returning it.
 */
package ru.pelraro.woof.chat;

import android.content.Context;

import java.util.concurrent.Callable;

final class InjectedChatMessagePagerCallable
  implements Callable<InjectedChatMessagePager>
{
  final Context context;

  InjectedChatMessagePagerCallable(Context paramContext) {
    context = paramContext;
  }
  
  @Override
  public final InjectedChatMessagePager call()
  {
    InjectedChatMessagePager instance = InjectedChatMessagePager.create(context);
    instance.afterInject_();
    return instance;
  }
}
