/*
 * Decides whether a tutorial step should be shown, which step it is, and records steps as done.
 * The steps follow a fixed order: upload, upload confirmed, then a muted or pinned first recent,
 * and each step is gated by a TutorialPreferences flag. shouldShowTutorial and getTutorialState
 * read the flags in that order, and markNextTutorialShown sets at most one flag per call, the
 * first one still needed. TutorialScreenInjector fills the collaborator fields before use, and
 * shownListeners is told when a step is recorded.
 */
package ru.pelraro.woof.screen.tutorial;

import ru.pelraro.event.listener.Broadcaster;
import ru.pelraro.event.listener.ListenerList;
import ru.pelraro.woof.chat.message.ChatHistory;
import ru.pelraro.woof.chat.message.ChatMessage;
import ru.pelraro.woof.controller.recents.BaseRecentsController;
import ru.pelraro.woof.controller.recents.UiRecent;
import ru.pelraro.woof.dao.UiContact;
import ru.pelraro.woof.controller.transfer.BaseUploadManager;
import ru.pelraro.woof.util.Logger;

public class TutorialScreenBase {

  /**
   * Extra gates on top of the flags: shouldShowTutorial returns true only while canShow is true
   * and shown is false.
   */
  boolean canShow = true;
  public boolean shown = false;
  interface TutorialShownListener {
    void onTutorialShown();
  }

  /**
   * Notified through getProxy() when fakeSend records a step, or when the injector's upload
   * listener sees the tutorial chat removed.
   */
  final Broadcaster<TutorialShownListener> shownListeners =
      new ListenerList<TutorialShownListener>(TutorialShownListener.class);

  public TutorialPreferences tutorialPreferences;
  public ChatHistory chatService;
  BaseRecentsController recentsController;
  public BaseUploadManager chatController;
  public ChatMessage tutorialChat;
  public ChatMessage uploadChat;

  public final boolean shouldShowTutorial() {
    boolean shouldShowTutorial = false;
    UiRecent recent = getFirstRecent();
    if (recent != null) {
      // the tutorial is only shown while the bot chat is the first recent
      if ("1999300086".equals(recent.recent.sn)) {
        final Boolean newTelechatTutorialShown = tutorialPreferences.newTelechatShownPref().get();
        final boolean uploadConfirmedTutorialShown =
            tutorialPreferences.uploadConfirmedShownPref().get();
        final boolean uploadTutorialShown = tutorialPreferences.uploadShownPref().get();
        // The checks run in the same order markNextTutorialShown sets flags. An unset upload flag
        // wins even when the first recent is also muted or pinned.
        if (!uploadTutorialShown) {
          Logger.i("Tutorial: uploadShown false");
          shouldShowTutorial = true;
        } else if (!uploadConfirmedTutorialShown) {
          Logger.i("Tutorial: uploadConfirmedTutorialShown false");
          shouldShowTutorial = true;
        } else if (recent.isMuted() && !newTelechatTutorialShown) {
          Logger.i("Tutorial: newTelechatTutorialShown false");
          shouldShowTutorial = true;
        } else {
          final Boolean newMessageTutorialShown =
              tutorialPreferences.newMessageShownPref().get();
          if (recent.isPinned() && !newMessageTutorialShown) {
            Logger.i("Tutorial: newMessageTutorialShown false");
            shouldShowTutorial = true;
          } else {
            Logger.i("Tutorial: shouldn show: newTelechatTutorialShown() = {} , newMessageTutorialShown() = {}",
                newTelechatTutorialShown, newMessageTutorialShown);
          }
        }
      } else {
        Logger.i("Tutorial: first recent is not bot");
      }
    }
    Logger.i("Tutorial: shouldShowTutorialScreen canShow = {}, shown = {}", canShow, shown);
    return shouldShowTutorial && canShow && !shown;
  }

  final UiRecent getFirstRecent() {
    // Returns null on an empty list, and every caller treats null as no tutorial to show.
    return recentsController.getItemCount() > 0 ? recentsController.getItem(0) : null;
  }

  /**
   * The practice send of the tutorial: nothing goes out; the step counts as done and the listeners
   * hear it, as after the upload of the tutorial chat.
   */
  public final void fakeSend(UiContact contact) {
    markNextTutorialShown();
    shownListeners.getProxy().onTutorialShown();
  }

  /**
   * Sets only the first flag still false, in step order. The last two flags also need the first
   * recent to be muted or pinned. With neither, nothing is written once both upload flags are set.
   */
  final void markNextTutorialShown() {
    if (!tutorialPreferences.uploadShownPref().get()) {
      tutorialPreferences.uploadShownPref().put(true);
    } else if (!tutorialPreferences.uploadConfirmedShownPref().get()) {
      tutorialPreferences.uploadConfirmedShownPref().put(true);
    } else if (isNewTelechatTutorialNeeded()) {
      tutorialPreferences.newTelechatShownPref().put(true);
      Logger.i("Tutorial: set newTelechatTutorialShown true");
    } else if (isNewMessageTutorialNeeded()) {
      tutorialPreferences.newMessageShownPref().put(true);
      Logger.i("Tutorial: set newMessageTutorialShown true");
    }
  }

  final boolean isNewTelechatTutorialNeeded() {
    UiRecent itemAtPosition = getFirstRecent();
    return itemAtPosition != null && itemAtPosition.isMuted() &&
           !tutorialPreferences.newTelechatShownPref().get();
  }

  private boolean isNewMessageTutorialNeeded() {
    UiRecent itemAtPosition = getFirstRecent();
    return itemAtPosition != null && itemAtPosition.isPinned() &&
           !tutorialPreferences.newMessageShownPref().get();
  }

  /**
   * Returns NONE whenever shouldShowTutorial fails, including the canShow and shown gates.
   * Otherwise it maps the first unset flag to a step. Example: both upload flags are true and the
   * first recent is pinned with the new-message flag false, which gives RECENT.
   */
  final int getTutorialState() {
    int tutorialState;
    if (!shouldShowTutorial()) {
      tutorialState = TutorialScreen.Step.NONE;
    } else {
      final boolean uploadConfirmedTutorialShown =
          tutorialPreferences.uploadConfirmedShownPref().get();
      final boolean uploadTutorialShown = tutorialPreferences.uploadShownPref().get();
      final boolean needToShowNextTutorial =
          isNewTelechatTutorialNeeded() || isNewMessageTutorialNeeded();
      if (!uploadTutorialShown) {
        tutorialState = TutorialScreen.Step.UPLOAD;
      } else if (!uploadConfirmedTutorialShown) {
        tutorialState = TutorialScreen.Step.UPLOAD_CONFIRMED;
      } else if (!needToShowNextTutorial) {
        tutorialState = TutorialScreen.Step.NONE;
      } else {
        tutorialState = TutorialScreen.Step.RECENT;
      }
    }
    return tutorialState;
  }

}
