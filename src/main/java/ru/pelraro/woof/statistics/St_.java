/*
 * Keeps one shared St_ in a static field, built on the application context. getInstance_ also runs
 * afterInject_ on it, while getInstanceWithoutAfterInject_ only builds the shared instance or
 * returns the existing one.
 */
package ru.pelraro.woof.statistics;

import android.content.Context;

import java.util.concurrent.Callable;

import org.androidannotations.api.a_2;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.f;

public final class St_
  extends St
{
  private static St_ instance_;
  private Context context_;
  private boolean waitingForAfterInject_ = true;
  
  private St_(Context paramContext)
  {
    a_2.Az();
    context_ = paramContext;
  }
  
  public static St_ getInstance_(final Context paramContext)
  {
    // When a_2.Ay() is true, the instance is fetched or built, and afterInject_ runs on this
    // thread.
    if (a_2.Ay())
    {
      St_ localSt_ = getInstanceWithoutAfterInject_(paramContext);
      localSt_.afterInject_();
      return localSt_;
    }
    synchronized (St_.class)
    {
      // An existing instance is returned as it is, without calling afterInject_ again.
      if (instance_ != null) {
        return instance_;
      }
    }
    return f.e(new Callable<St_>()
    {
      @Override
      public final St_ call()
      {
        St_ localSt_ = St_.getInstanceWithoutAfterInject_(paramContext);
        localSt_.afterInject_();
        return localSt_;
      }
    });
  }
  
  public static St_ getInstanceWithoutAfterInject_(Context paramContext)
  {
    if (instance_ != null) {
      return instance_;
    }
    // The view change notifier is cleared while the instance is built, and the previous one is
    // restored afterwards.
    OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(null);
    synchronized (St_.class)
    {
      instance_ = new St_(paramContext.getApplicationContext());
      instance_.init_();
    }
    OnViewChangedNotifier.replaceNotifier(previous);
    return instance_;
  }
  
  private void init_() {}
  
  public final void afterInject_()
  {
    // Only the first call changes state; later calls do nothing.
    if (waitingForAfterInject_) {
      waitingForAfterInject_ = false;
    }
  }
}
