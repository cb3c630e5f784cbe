/*
 * Builds a BadgesView wired to its badge source. create makes the object, attaches a
 * BadgesServiceInjector as badgeSource, and copies the context. afterInject_ then finishes setting
 * up that injector. getInstance either runs create and afterInject_ directly or, when a_2.Ay()
 * returns false, wraps the same two calls in a Callable passed to f.e, whose result is cast back.
 */
package ru.pelraro.woof.editor;

import android.content.Context;

import java.util.concurrent.Callable;

import ru.pelraro.woof.editor.badges.BadgesServiceInjector;

public final class BadgeSelector_ extends BadgesView {
   private Context creationContext;

   private BadgeSelector_(Context context) {
      org.androidannotations.api.a_2.Az();
      this.creationContext = context;
   }

   public static BadgeSelector_ getInstance(Context context) {
      BadgeSelector_ showcaseView;
      // Both branches run the same two steps in the same order: create, then afterInject_.
      if(org.androidannotations.api.a_2.Ay()) {
         showcaseView = create(context);
         showcaseView.afterInject_();
      } else {
         final Context context1 = context;
         Callable callable = new Callable() {
            @Override
            public final Object call() {
               BadgeSelector_ badgeSelectorImpl = BadgeSelector_.create(context1);
               badgeSelectorImpl.afterInject_();
               return badgeSelectorImpl;
            }
         };
         // The Callable returns a BadgeSelector_, so the cast matches what call() produced.
         showcaseView = (BadgeSelector_)org.androidannotations.api.f.e(callable);
      }

      return showcaseView;
   }

   public static BadgeSelector_ create(Context context) {
      BadgeSelector_ showcaseViewImpl = new BadgeSelector_(context);
      // Set before afterInject_, which casts badgeSource to BadgesServiceInjector.
      showcaseViewImpl.badgeSource = BadgesServiceInjector.create(showcaseViewImpl.creationContext);
      showcaseViewImpl.context = showcaseViewImpl.creationContext;
      return showcaseViewImpl;
   }

   /**
    * Call only on an object made by create; any other badgeSource type would make this cast throw
    * ClassCastException.
    */
   public final void afterInject_() {
      ((BadgesServiceInjector)this.badgeSource).afterInject_();
   }
}
