/*
 * A process-wide recents list screen wired to shared collaborators: ContactsProvider as
 * recentsList, RecentsDao as recentsStore, RecentsController.defaultFilter as filter, and
 * MainThreadRecentsSorter as sorter. Publishing is moved onto the main thread, and refresh is
 * routed through a_2 under the "recents_update" tag. afterInject_ then runs the afterInject_ step
 * of the three helpers.
 */
package ru.pelraro.woof.controller.recents;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.util.LoadResult;
import ru.pelraro.woof.util.ContactsProvider;

public final class RecentsController2 extends BaseRecentsController {

  private boolean waitingForAfterInject_ = true;
  private Handler mainHandler = new Handler(Looper.getMainLooper());

  private Context context_;

  private RecentsController2(Context context) {
    org.androidannotations.api.a_2.Az();
    context_ = context;
  }

  public static RecentsController2 getInstance(Context context) {
    // This check runs outside the lock, so two first callers can each reach the lock, where the
    // re-check lets only the first build an instance.
    if (instance != null) {
      return instance;
    }
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
    synchronized (RecentsController2.class) {
        if (RecentsController2.instance != null) {
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
            return RecentsController2.instance;
        }
      // Each collaborator is itself a singleton built from the same application context, so this
      // controller shares one RecentsDao and one sorter with the other recents controllers.
      instance = new RecentsController2(context.getApplicationContext());
      instance.recentsList = ContactsProvider.getInstance(instance.context_);
      instance.recentsStore = RecentsDao.getInstance(instance.context_);
      instance.filter = RecentsController.defaultFilter;
      instance.sorter = MainThreadRecentsSorter.getInstance(instance.context_);
    }
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    return instance;
  }

  public void afterInject_() {
    // The flag limits this to the first call, so each helper's afterInject_ runs once. The casts
    // below match the exact types that getInstance stores in these fields.
    if (!waitingForAfterInject_) {
      return;
    }
    waitingForAfterInject_ = false;
    ((ContactsProvider) recentsList).afterInject_();
    ((RecentsDao) recentsStore).afterInject_();
    ((MainThreadRecentsSorter) sorter).afterInject_();
  }

  private static RecentsController2 instance;

  @Override
  public final void publish(final LoadResult<UiRecent> result) {
    // On the main thread, setAll and recycle run at once. Otherwise both are posted to the main
    // looper, behind the sort that MainThreadRecentsSorter posted earlier in the same refresh, so
    // the list is already sorted when setAll runs.
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      RecentsController2.super.publish(result);
      return;
    }
    mainHandler.post(new Runnable() {

      @Override
      public void run() {
        RecentsController2.super.publish(result);
      }

    });
  }

  @Override
  public final void refresh() {
    // If a_2.ai rejects the "recents_update" tag, the base refresh is wrapped in a Callable and
    // passed to a_2.a, and this call returns without refreshing. Otherwise the refresh runs on the
    // calling thread.
    if (!org.androidannotations.api.a_2.ai("recents_update", "")) {
      org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable() {

        @Override
        public Object call() {
          RecentsController2.super.refresh();
          return null;
        }
      }, "", 0, "recents_update", "", true));
      return;
    }
    super.refresh();
  }

}
