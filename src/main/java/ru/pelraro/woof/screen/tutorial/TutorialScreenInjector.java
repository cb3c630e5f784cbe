/*
 * Builds the single shared tutorial object and wires its collaborators. Depending on a_2.Ay(),
 * getInstance_ either builds and finishes an instance directly, or returns a stored instance, or
 * passes the same build to f.e inside a Callable. createInstance stores the object in a static
 * field under a class lock and fills the TutorialScreenBase fields. afterInject_ then finishes
 * each collaborator once and subscribes to upload changes, so that removing the tutorial chat
 * marks the upload step done.
 */
package ru.pelraro.woof.screen.tutorial;

import android.content.Context;

import java.util.concurrent.Callable;

import org.androidannotations.api.f;

import ru.pelraro.woof.chat.message.ChatMessage;
import ru.pelraro.woof.chat.message.ChatMessageStore;
import ru.pelraro.woof.controller.recents.RecentsController2;
import ru.pelraro.woof.controller.transfer.BaseUploadManager;
import ru.pelraro.woof.controller.transfer.UploadManager;

public final class TutorialScreenInjector extends TutorialScreenBase {

  private TutorialScreenInjector(Context context) {
    org.androidannotations.api.a_2.Az();
    this.context = context;
  }

  private Context context;
  /**
   * Guards afterInject_. Both getInstance_ paths call it, even when createInstance returned an
   * existing instance, so without the guard a second upload listener would be added.
   */
  private boolean waitingForAfterInject_ = true;


  private static TutorialScreenInjector instance;

  public static TutorialScreenInjector getInstance(Context context) {
      return getInstance_(context);
  }

  public static TutorialScreenInjector getInstance_(final Context context) {
    if (org.androidannotations.api.a_2.Ay()) {
      final TutorialScreenInjector tempInstance = createInstance(context);
      tempInstance.afterInject_();
      return tempInstance;
    } else {
      synchronized (TutorialScreenInjector.class) {
        // An instance that is already built is returned without running afterInject_ again.
        if (instance != null) {
          return instance;
        }
      }
      return f.e(new Callable<TutorialScreenInjector>() {
        @Override
        public TutorialScreenInjector call()
            throws Exception {
          final TutorialScreenInjector tempInstance = createInstance(context);
          tempInstance.afterInject_();
          return tempInstance;
        }
      });
    }
  }

  /**
   * The null check runs outside the lock, so two threads can both pass it, but the re-check
   * inside the lock lets only the first assign instance.
   */
  public static TutorialScreenInjector createInstance(Context context) {
    if (instance != null) {
      return instance;
    }
    // The current notifier is swapped for null while the collaborators are built, then restored on
    // both exit paths.
    final org.androidannotations.api.view.OnViewChangedNotifier previous =
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier((org.androidannotations.api.view.OnViewChangedNotifier) null);
    synchronized (TutorialScreenInjector.class) {
        if (TutorialScreenInjector.instance != null) {
            org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previous);
            return TutorialScreenInjector.instance;
        }
      // getApplicationContext keeps the process-wide singleton from holding whichever Activity
      // first asked for it.
      instance = new TutorialScreenInjector(context.getApplicationContext());
      instance.tutorialPreferences = new TutorialPreferences(instance.context);
      instance.chatService = ChatMessageStore.getInstance(instance.context);
      instance.recentsController = RecentsController2.getInstance(instance.context);
      instance.chatController = UploadManager.createInstance(instance.context);
    }
    org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previous);
    return instance;
  }

  public void afterInject_() {
    if (waitingForAfterInject_) {
      waitingForAfterInject_ = false;
      ((ChatMessageStore) chatService).afterInject_();
      ((RecentsController2) recentsController).afterInject_();
      ((UploadManager) chatController).afterInject_();
      chatController.addListener(new BaseUploadManager.ChangeListener() {

        @Override
        public void onItemAdded(ChatMessage item) {
        }

        @Override
        public void onItemRemoved(ChatMessage item) {
          // Compares by identity, so only the exact ChatMessage object stored in tutorialChat
          // counts. The upload step is then recorded and listeners notified.
          if (item == tutorialChat) {
            tutorialPreferences.uploadShownPref().put(true);
            shownListeners.getProxy().onTutorialShown();
          }
        }

        @Override
        public void onItemChanged(ChatMessage item) {
        }
      });
    }

  }
}
