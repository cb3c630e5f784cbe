/*
 * Typed access, through AndroidAnnotations preference helpers, to the private preferences file
 * "BgCredentials", which holds the strings used to reach the push server and a debug flag. Reads
 * through the getters fall back to an empty string or false when a key is unset. The nested Editor
 * writes the same keys by their literal names, so a key renamed in one place must be renamed in
 * the other.
 */
package ru.pelraro.telepush;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class CredentialsPrefs extends SharedPreferencesHelper {

  public CredentialsPrefs(Context context) {
    super(context.getSharedPreferences("BgCredentials", Context.MODE_PRIVATE));
  }

  public final StringPrefField uin() {
    return stringField("uin", "");
  }

  public final StringPrefField fetchUrl() {
    return stringField("fetchUrl", "");
  }

  public final BooleanPrefField debug() {
    return booleanField("debug", false);
  }

  public final StringPrefField hostReplacement() {
    return stringField("hostReplacement", "");
  }

  public final StringPrefField userAgentPrefix() {
    return stringField("userAgentPrefix", "");
  }

  /**
   * Editor has no debug field, so the debug flag cannot be written through this class.
   */
  public static final class Editor extends EditorHelper<Editor> {

    public Editor(SharedPreferences preferences) {
      super(preferences);
    }

    public final StringPrefEditorField<Editor> uin() {
      return stringField("uin");
    }

    public final StringPrefEditorField<Editor> fetchUrl() {
      return stringField("fetchUrl");
    }

    public final StringPrefEditorField<Editor> hostReplacement() {
      return stringField("hostReplacement");
    }

    public final StringPrefEditorField<Editor> userAgentPrefix() {
      return stringField("userAgentPrefix");
    }
  }
}
