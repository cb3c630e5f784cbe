/*
 * Wraps the private SharedPreferences file "TutorialPref" and gives one boolean flag per tutorial
 * step. Each flag reads false until put(true) records the step as shown, and TutorialScreenBase
 * reads and writes these flags.
 */
package ru.pelraro.woof.screen.tutorial;

import android.content.Context;

import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

public final class TutorialPreferences extends SharedPreferencesHelper {

  public TutorialPreferences(Context context) {
    super(context.getSharedPreferences("TutorialPref", Context.MODE_PRIVATE));
  }

  public final BooleanPrefField newTelechatShownPref() {
    return booleanField("newTelechatTutorialShown", false);
  }

  public final BooleanPrefField newMessageShownPref() {
    return booleanField("newMessageTutorialShown", false);
  }

  public final BooleanPrefField uploadShownPref() {
    // The flag lives under exactly this key string, so renaming it would make existing installs
    // read false again.
    return booleanField("tutorialUplodShown", false);
  }

  public final BooleanPrefField uploadConfirmedShownPref() {
    return booleanField("tutorialUploadConfirmedShown", false);
  }

  public final BooleanPrefField inChatShownPref() {
    return booleanField("tutorialInChatShown", false);
  }
}
