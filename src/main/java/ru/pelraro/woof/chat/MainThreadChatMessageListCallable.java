/*
 * Defers building a MainThreadChatMessageList. call creates it for the saved context and runs
 * afterInject_, so its recents controller and chat cache are finished before it is returned.
 */
package ru.pelraro.woof.chat;

import android.content.Context;

import java.util.concurrent.Callable;

final class MainThreadChatMessageListCallable
  implements Callable<MainThreadChatMessageList>
{
  final Context context;

  MainThreadChatMessageListCallable(Context paramContext) {
    context = paramContext;
  }
  
  @Override
  public final MainThreadChatMessageList call()
  {
    MainThreadChatMessageList localMainThreadChatMessageList = MainThreadChatMessageList.create(context);
    localMainThreadChatMessageList.afterInject_();
    return localMainThreadChatMessageList;
  }
}
