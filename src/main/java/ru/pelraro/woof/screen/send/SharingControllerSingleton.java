/*
 * Subclass that holds one shared SharingController and wires in its preferences and application
 * context. getInstance_ returns the stored instance when set; otherwise it builds one through
 * createInstance_ and runs afterInject_, which calls init once. init and incrementUsage wrap the
 * parent methods in Callables passed to a_2.a with the "SHARING_CONTROLLER" tag. getSharingTargets
 * calls a_2.g and a_2.checkExecutor with that tag, then runs the parent method directly and
 * returns its list.
 */
package ru.pelraro.woof.screen.send;

import android.content.Context;

import java.util.List;
import java.util.concurrent.Callable;

import org.androidannotations.api.a_2;
import org.androidannotations.api.f;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.woof.chat.ChatSender;

public final class SharingControllerSingleton
  extends SharingController
{
  /**
   * Set inside createInstance_ under the class lock.
   */
  private static SharingControllerSingleton instance_;
  private Context context_;
  /**
   * Flipped before init runs, so afterInject_ triggers init at most once per object.
   */
  private boolean waitingForAfterInject_ = true;
  
  private SharingControllerSingleton(Context paramContext)
  {
    a_2.Az();
    this.context_ = paramContext;
  }
  
  public static SharingControllerSingleton getInstance_(final Context paramContext)
  {
    SharingControllerSingleton localSharingControllerSingleton;
    // This branch builds through createInstance_, which returns any existing instance, and runs
    // afterInject_ directly.
    if (a_2.Ay()) {
      localSharingControllerSingleton = createInstance_(paramContext);
      localSharingControllerSingleton.afterInject_();
    } else {
      synchronized (SharingControllerSingleton.class) {
        if (instance_ != null) {
          return instance_;
        }
      }
      // Otherwise construction and afterInject_ are handed to f.e as a Callable.
      localSharingControllerSingleton = (SharingControllerSingleton)f.e(new Callable()
      {
        @Override
        public SharingControllerSingleton call()
        {
          SharingControllerSingleton createdSharingControllerSingleton = SharingControllerSingleton.createInstance_(paramContext);
          createdSharingControllerSingleton.afterInject_();
          return createdSharingControllerSingleton;
        }
      });
    }
    return localSharingControllerSingleton;
  }
  
  public static SharingControllerSingleton createInstance(Context context) {
      return createInstance_(context);
  }

  public static SharingControllerSingleton createInstance_(Context paramContext)
  {
    // Returns any existing instance; the passed context is then ignored.
    if (instance_ != null) {
      return instance_;
    }
    // The notifier is cleared while fields are assigned and restored afterwards.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
    synchronized (SharingControllerSingleton.class)
    {
      SharingControllerSingleton localSharingControllerSingleton = new SharingControllerSingleton(paramContext.getApplicationContext());
      instance_ = localSharingControllerSingleton;
      // Both fields must be set here because afterInject_ calls init, which reads preferences and
      // context.
      instance_.preferences = new SharingControllerPrefs(instance_.context_);
      instance_.context = instance_.context_;
    }
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    return instance_;
  }
  
  public final void afterInject_()
  {
    if (this.waitingForAfterInject_)
    {
      this.waitingForAfterInject_ = false;
      init();
    }
  }
  
  @Override
  public final void init()
  {
    // The body runs the parent init inside a Callable given to a_2.a with the same tag as
    // incrementUsage.
    a_2.a(new a_2.b_2(new Callable()
    {
      @Override
      public Object call()
      {
        SharingControllerSingleton.super.init();
        return null;
      }
    }, "", 0, "SHARING_CONTROLLER", "", true));
  }
  
  @Override
  public final void incrementUsage(final SharingItem paramSharingItem)
  {
    // Uses the same wrapping and tag as init; the parent method then saves after incrementing.
    a_2.a(new a_2.b_2(new Callable()
    {
      @Override
      public Object call()
      {
        SharingControllerSingleton.super.incrementUsage(paramSharingItem);
        return null;
      }
    }, "", 0, "SHARING_CONTROLLER", "", true));
  }
  
  @Override
  public final List<SharingItem> getSharingTargets(final ChatSender.ShareItem paramTarget, int paramInt)
  {
    a_2.g("SHARING_CONTROLLER");
    a_2.checkExecutor();
    return super.getSharingTargets(paramTarget, paramInt);
  }
}
