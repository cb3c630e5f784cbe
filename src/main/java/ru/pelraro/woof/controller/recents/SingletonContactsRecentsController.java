/*
 * A process-wide recents list limited to contacts. It shares RecentsDao, MainThreadRecentsSorter
 * and ContactsProvider with the other recents singletons, and filters through a
 * ContactRecentsFilterWithContext built here. Its filter field gets UnmutedContactFilterInjected,
 * but the inherited getFilter returns contactFilter, so refresh never reads that field. Publishing
 * moves to the main thread, and refresh is routed through a_2 under the "recents_update" tag.
 */
package ru.pelraro.woof.controller.recents;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.util.LoadResult;
import ru.pelraro.woof.controller.contacts.ContactsComponent;
import ru.pelraro.woof.util.ContactsProvider;

public final class SingletonContactsRecentsController extends ContactsRecentsController {

  public boolean waitingForAfterInject_ = true;
  private Handler mainHandler = new Handler(Looper.getMainLooper());
  private Context context_;

  private SingletonContactsRecentsController(android.content.Context context_) {
    org.androidannotations.api.a_2.Az();
    this.context_ = context_;
  }

  public static SingletonContactsRecentsController getInstance(android.content.Context context_) {
    if (instance != null) {
      return instance;
    }
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
    synchronized (SingletonContactsRecentsController.class) {
      // The object is fully wired in a local before being stored in the volatile field, so a
      // caller on the unlocked fast path gets either null or a complete instance.
      if (instance == null) {
        SingletonContactsRecentsController created = new SingletonContactsRecentsController(context_.getApplicationContext());
        created.recentsStore = RecentsDao.getInstance(created.context_);
        created.sorter = MainThreadRecentsSorter.getInstance(created.context_);
        created.filter = UnmutedContactFilterInjected.create(created.context_);
        created.recentsList = ContactsProvider.getInstance(created.context_);
        ContactRecentsFilterWithContext contactFilter = new ContactRecentsFilterWithContext(created.context_);
        // The filter's contacts come from the shared ContactsComponent instance, the same one
        // RecentsDao uses.
        contactFilter.contacts = ContactsComponent.getInstance(contactFilter.context_);
        created.contactFilter = contactFilter;
        instance = created;
      }
    }
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    return instance;
  }

  private static volatile SingletonContactsRecentsController instance;

  @Override
  public final void publish(final LoadResult<UiRecent> result) {
    // Off the main thread, both setAll and recycle are deferred to the main looper.
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      SingletonContactsRecentsController.super.publish(result);
      return;
    }
    mainHandler.post(new Runnable() {

      @Override
      public void run() {
        SingletonContactsRecentsController.super.publish(result);
      }

    });
  }

  @Override
  public final void refresh() {
    // When a_2.ai rejects the "recents_update" tag, the base refresh is wrapped and handed to
    // a_2.a, and nothing is refreshed before this returns. Otherwise the refresh runs here.
    if (!org.androidannotations.api.a_2.ai("recents_update", "")) {
      org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable() {

        @Override
        public Object call() {
          SingletonContactsRecentsController.super.refresh();
          return null;
        }
      }, "", 0, "recents_update", "", true));
      return;
    }
    super.refresh();
  }

}
