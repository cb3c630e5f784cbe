/*
 * A RegistrationController that wires its own dependencies: a provider object whose yd builds a
 * CachedCountriesAdapter, the shared parser, a country detector and, when the context is a
 * ContainerHost, the host activity. afterInject_ finishes the parser and clears the detector's
 * pending flags. showCountryList always runs the base behaviour on the main thread.
 */
package ru.pelraro.woof.controller.registration2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import life.o.ContainerHost;
import ru.pelraro.woof.controller.registration.CountryDetectionSource;
import ru.pelraro.woof.controller.registration.CountryDetectorImpl;

public final class MainThreadPhoneNumberDelegate extends RegistrationController {

  /**
   * Bound to the main looper, so posted work runs on the UI thread whichever thread posts it.
   */
  private Handler mainHandler = new Handler(Looper.getMainLooper());

  Context context_;

  private MainThreadPhoneNumberDelegate(Context context) {
    org.androidannotations.api.a_2.Az();
    this.context_ = context;
  }

  public static MainThreadPhoneNumberDelegate create(Context context) {
    MainThreadPhoneNumberDelegate delegate = new MainThreadPhoneNumberDelegate(context);
    // yd calls CachedCountriesAdapter.getInstance, which builds a new adapter on every call.
    delegate.adapterProvider = new org.androidannotations.api.e() {
      @Override
      public final Object yd() {
        return CachedCountriesAdapter.getInstance(delegate.context_);
      }
    };
    // This is the same singleton parser the adapters read from.
    delegate.countriesParser = CachedCountriesXmlParser.getInstance(delegate.context_);
    delegate.countryDetector = CountryDetectorImpl.getInstance(delegate.context_);
    // For any other context, activity stays null and only a warning is logged.
    if (delegate.context_ instanceof ContainerHost) {
      delegate.activity = ((ContainerHost) delegate.context_);
    } else {
      Log.w("PhoneNumberDelegate_", "Due to Context class " + delegate.context_.getClass().getSimpleName() + ", the @RootContext MainActivity won\'t be populated");
    }
    return delegate;
  }

  public final void afterInject_()
  {
    ((CachedCountriesXmlParser) countriesParser).afterInject_();
    CountryDetectorImpl detector = (CountryDetectorImpl) countryDetector;
    // The flags on the detector and its detection source are cleared only the first time; no other
    // setup runs here.
    if (detector.waitingForAfterInject_) {
      detector.waitingForAfterInject_ = false;
      CountryDetectionSource detectionSource = detector.detectionSource;
      if (detectionSource.waitingForAfterInject_) {
        detectionSource.waitingForAfterInject_ = false;
      }
    }
  }

  @Override
  public final void showCountryList(final View progress, final View fcontainer, final ListView listView) {
    // On the main thread the views change at once. From any other thread the work is posted, and
    // this method returns before the views change.
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      super.showCountryList(progress, fcontainer, listView);
    } else {
      mainHandler.post(new Runnable() {
        @Override
        public void run() {
          // The qualified super call reaches the base method, not this override, so the thread
          // check does not repeat.
          MainThreadPhoneNumberDelegate.super.showCountryList(progress, fcontainer, listView);
        }
      });
    }
  }
}
