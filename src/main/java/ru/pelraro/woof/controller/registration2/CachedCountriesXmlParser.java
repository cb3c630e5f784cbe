/*
 * Keeps one process-wide country parser bound to the application context. afterInject_ sets the
 * placeholder unknownCountry once. readXml passes the base parse, together with its callback, to
 * a_2.a inside a Callable instead of running it directly. The adapter and the phone delegate both
 * call getInstance and afterInject_ on this same object.
 */
package ru.pelraro.woof.controller.registration2;

import org.androidannotations.api.view.OnViewChangedNotifier;

import android.content.Context;

import java.util.concurrent.Callable;

import life.o.R;

public final class CachedCountriesXmlParser extends CountriesXmlParser {
  private static CachedCountriesXmlParser instance;
  private Context context_;
  private boolean waitingForAfterInject_ = true;

  private CachedCountriesXmlParser(Context context) {
    org.androidannotations.api.a_2.Az();
    context_ = context;
  }

  /**
   * Once an instance exists it is returned without locking. Using getApplicationContext keeps the
   * long-lived singleton from holding on to an activity.
   */
  public static CachedCountriesXmlParser getInstance(Context context) {
    if (instance != null) {
      return instance;
    }

    // replaceNotifier returns the current notifier, which is saved here, cleared while the
    // instance is built and restored afterwards.
    OnViewChangedNotifier previousFragment_ = OnViewChangedNotifier.replaceNotifier(null);
    synchronized(CachedCountriesXmlParser.class) {
      CachedCountriesXmlParser instance_ = new CachedCountriesXmlParser(context.getApplicationContext());
      CachedCountriesXmlParser.instance = instance_;
      // The base class reads its own context field, so the injected context is copied into it for
      // readXml and afterInject_.
      instance_.context = instance_.context_;
    }
    OnViewChangedNotifier.replaceNotifier(previousFragment_);

    return instance;
  }

  public final void afterInject_()
  {
    // The flag makes repeated calls harmless; both CachedCountriesAdapter and
    // MainThreadPhoneNumberDelegate call this on the shared instance.
    if (waitingForAfterInject_) {
      waitingForAfterInject_ = false;
      {
        // Country turns the empty code into "-1", so the placeholder has code "-1", iso "-1" and
        // the localized not-chosen text as its name.
        unknownCountry = new CountriesXmlParser.Country("", "-1", context.getResources().getString(R.string.location_not_chosen));
      }
    }
  }

    @Override
    public final void readXml(final Runnable runnable) {
        // The super call, and so the runnable it ends with, runs inside the Callable handed to
        // a_2.a, under the label given here.
        org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable() {
            @Override
            public final Object call() {
                CachedCountriesXmlParser.super.readXml(runnable);
                return null;
            }
        }, "", 0, "CountriesXmlParser.readXml", "", true));
    }
}
