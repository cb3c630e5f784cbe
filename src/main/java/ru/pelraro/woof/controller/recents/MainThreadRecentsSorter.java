/*
 * A process-wide RecentsSorter that always performs the sort on the main thread. A call made on
 * the main thread sorts at once. A call from any other thread posts the sort to the main looper
 * and returns before the sort runs. getInstance builds the instance from the application context.
 */
package ru.pelraro.woof.controller.recents;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.util.LoadResult;

public final class MainThreadRecentsSorter extends RecentsSorter {

  private boolean waitingForAfterInject_ = true;
  /**
   * Bound to the main looper, so tasks posted here run on the UI thread in the order they were
   * posted.
   */
  private Handler mainHandler = new Handler(Looper.getMainLooper());

  private Context context_;

  private MainThreadRecentsSorter(Context context) {
    org.androidannotations.api.a_2.Az();
    context_ = context;
  }

  public static MainThreadRecentsSorter getInstance(Context context) {
    // Unsynchronized fast path; the first concurrent callers may each reach the lock, where the
    // re-check lets only one create an instance.
    if (instance != null) {
      return instance;
    }
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
    synchronized (MainThreadRecentsSorter.class) {
        if (MainThreadRecentsSorter.instance != null) {
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
            return MainThreadRecentsSorter.instance;
        }
      instance = new MainThreadRecentsSorter(context.getApplicationContext());
    }
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    return instance;
  }

  public void afterInject_() {
    if (!waitingForAfterInject_) {
      return;
    }
    waitingForAfterInject_ = false;
  }

  private static MainThreadRecentsSorter instance;

  @Override
  public final void sortRecents(final LoadResult<UiRecent> result) {
    // A caller off the main thread gets control back before the list is sorted, so the LoadResult
    // it passed is changed later, when the posted task runs.
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      MainThreadRecentsSorter.super.sortRecents(result);
      return;
    }
    mainHandler.post(new Runnable() {

      @Override
      public void run() {
        MainThreadRecentsSorter.super.sortRecents(result);
      }

    });
  }

}
