/*
 * Builds a SnapAdapter with its profile store and story controller. Every addSnapItem is posted to
 * the main looper through a Handler. refreshSnap runs the parent directly when a_2.ai returns true
 * for the "DAO" tag; otherwise it passes the parent call to a_2.a in a Callable.
 */
package ru.pelraro.woof.screen.send;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

import org.androidannotations.api.a_2;

import ru.pelraro.woof.chat.page.ChatItem;
import ru.pelraro.woof.controller.profile.SingletonProfileStore;
import ru.pelraro.woof.controller.snap.SnapDaoController;
import ru.pelraro.woof.screen.snap.SnapItem;

public final class SnapAdapterImpl
  extends SnapAdapter
{
  private Context context_;
  /**
   * Bound to the main looper, so row replacement always runs on the main thread.
   */
  private Handler handler = new Handler(Looper.getMainLooper());
  
  private SnapAdapterImpl(Context paramContext)
  {
    a_2.Az();
    this.context_ = paramContext;
  }
  
  public static SnapAdapterImpl createInstance(Context context) {
      return createInstance_(context);
  }

  public static SnapAdapterImpl createInstance_(Context paramContext)
  {
    SnapAdapterImpl localSnapAdapterImpl = new SnapAdapterImpl(paramContext);
    // Both must be set before onAttached, which uses storyController directly and
    // profileController in the listener.
    localSnapAdapterImpl.profileController = SingletonProfileStore.createInstance(localSnapAdapterImpl.context_);
    localSnapAdapterImpl.storyController = SnapDaoController.createInstance(localSnapAdapterImpl.context_);
    return localSnapAdapterImpl;
  }
  
  @Override
  public final void addSnapItem(final ChatItem<SnapItem> paramChatItem)
  {
    // Posted, so selectedItem and the rows change only when the runnable runs, not when this
    // method returns.
    this.handler.post(new Runnable()
    {
      @Override
      public void run()
      {
        SnapAdapterImpl.super.addSnapItem(paramChatItem);
      }
    });
  }
  
  @Override
  public final void refreshSnap()
  {
    // When true, the parent runs on the caller's thread and the method returns at once.
    if (a_2.ai("", "DAO"))
    {
      super.refreshSnap();
      return;
    }
    a_2.a(new a_2.b_2(new Callable()
    {
      @Override
      public Object call()
      {
        SnapAdapterImpl.super.refreshSnap();
        return null;
      }
    }, "", 0, "", "DAO", true));
  }
}
