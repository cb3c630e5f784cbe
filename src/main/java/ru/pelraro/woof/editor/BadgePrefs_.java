/*
 * Lazily creates one shared BadgePrefs instance per process, bound to the application context. The
 * first getInstance call builds the object; every later call returns the cached one, whatever
 * context it passes.
 */
package ru.pelraro.woof.editor;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BadgePrefs_ extends BadgePrefs {
   private static BadgePrefs_ instance;
   public boolean waitingForAfterInject_ = true;
   private Context creationContext;

   private BadgePrefs_(Context context) {
      org.androidannotations.api.a_2.Az();
      this.creationContext = context;
   }

   public static BadgePrefs_ getInstance(Context context) {
      // After the first call the cached instance is returned and the context argument is ignored.
      if(instance != null) {
         return instance;
      } else {
         // The current view notifier is swapped out for null during construction and put back
         // afterwards.
         OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
         synchronized(BadgePrefs_.class) {
            // Only the application context is kept, so the singleton does not hold on to the
            // activity or view context it was called with.
            BadgePrefs_ prefs = new BadgePrefs_(context.getApplicationContext());
            instance = prefs;
            prefs.context = prefs.creationContext;
         }

         OnViewChangedNotifier.replaceNotifier(previousNotifier);
         return instance;
      }
   }
}
