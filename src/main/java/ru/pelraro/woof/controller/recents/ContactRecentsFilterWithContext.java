/*
 * A contact filter that also stores the Context given to its package-private constructor.
 */
package ru.pelraro.woof.controller.recents;

import android.content.Context;

public final class ContactRecentsFilterWithContext extends ContactRecentsFilter {

  Context context_;

  ContactRecentsFilterWithContext(Context context) {
    org.androidannotations.api.a_2.Az();
    context_ = context;
  }

}
