package ru.pelraro.telepush;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.b.k;
import org.androidannotations.api.b.l;
import org.androidannotations.api.b.m;

/**
 * Accessors for the private preferences file "BgCredentials". String keys default to an empty
 * string, so an unset value and an empty one read the same.
 */
public final class CredentialsPrefs extends k {

  public CredentialsPrefs(Context context) {
    super(context.getSharedPreferences("BgCredentials", 0));
  }

  public final m uin() {
    return ak("uin", "");
  }

  public final m fetchUrl() {
    return ak("fetchUrl", "");
  }

  public final org.androidannotations.api.b.d debug() {
    return eJ("debug");
  }

  public final m hostReplacement() {
    return ak("hostReplacement", "");
  }

  public final m userAgentPrefix() {
    return ak("userAgentPrefix", "");
  }

  /**
   * There is no debug() setter here, so the debug flag cannot be written through this editor.
   */
  public static final class Editor extends org.androidannotations.api.b.e<Editor> {

    public Editor(SharedPreferences preferences) {
      super(preferences);
    }

    public final l<Editor> uin() {
      return eG("uin");
    }

    public final l<Editor> fetchUrl() {
      return eG("fetchUrl");
    }

    public final l<Editor> hostReplacement() {
      return eG("hostReplacement");
    }

    public final l<Editor> userAgentPrefix() {
      return eG("userAgentPrefix");
    }
  }
}
