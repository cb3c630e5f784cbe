/*
 * Creates an SmsLauncher and sets its context from the construction argument. getInstance calls
 * create directly when a_2.Ay() returns true; otherwise it wraps create in a Callable passed to
 * f.e and casts the result back. Each call to getInstance or create builds a new object.
 */
package ru.pelraro.woof.invite;

import android.content.Context;

import java.util.concurrent.Callable;

public final class SmsLauncherFactory extends SmsLauncher {
   private Context creationContext;

   private SmsLauncherFactory(Context context) {
      org.androidannotations.api.a_2.Az();
      this.creationContext = context;
   }

   public static SmsLauncherFactory getInstance(Context context) {
      if(org.androidannotations.api.a_2.Ay()) {
         return create(context);
      } else {
         final Context context1 = context;
         Callable callable = new Callable() {
            @Override
            public final Object call() {
               return SmsLauncherFactory.create(context1);
            }
         };
         // The Callable returns a SmsLauncherFactory, so this cast matches the value it produced.
         return (SmsLauncherFactory)org.androidannotations.api.f.e(callable);
      }
   }

   public static SmsLauncherFactory create(Context context) {
      SmsLauncherFactory smsLauncherImpl = new SmsLauncherFactory(context);
      // Without this assignment startSmsIntent would fail on a null context.
      smsLauncherImpl.context = smsLauncherImpl.creationContext;
      return smsLauncherImpl;
   }
}
