package ru.pelraro.woof.screen.tutorial;

import android.content.Context;

import org.androidannotations.api.b.d;
import org.androidannotations.api.b.k;

/**
 * Tutorial progress flags stored in the "TutorialPref" shared preferences file in private mode
 * (0).
 */
public final class TutorialPreferences extends k {

  public TutorialPreferences(Context context) {
    super(context.getSharedPreferences("TutorialPref", 0));
  }

  public final d newTelechatShownPref() {
    return eJ("newTelechatTutorialShown");
  }

  public final d newMessageShownPref() {
    return eJ("newMessageTutorialShown");
  }

  /**
   * The stored key is spelled "tutorialUplodShown"; renaming it would lose progress already saved
   * under the old key.
   */
  public final d uploadShownPref() {
    return eJ("tutorialUplodShown");
  }

  public final d uploadConfirmedShownPref() {
    return eJ("tutorialUploadConfirmedShown");
  }

  public final d inChatShownPref() {
    return eJ("tutorialInChatShown");
  }
}
