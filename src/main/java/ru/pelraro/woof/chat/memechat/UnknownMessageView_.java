/*
 * Creates the plain message view without inflating any layout. The constructor injects only the
 * height measurer and, unlike the other views here, does not register itself with its notifier.
 * createUnknownMessageView still calls onFinishInflate, whose notify call then reaches no
 * listener.
 */
package ru.pelraro.woof.chat.memechat;

import android.content.Context;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UnknownMessageView_ extends UnknownMessageView implements HasViews {
   private boolean inflated = false;
   private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();

   private UnknownMessageView_(Context context) {
      super(context);
      OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewChangedNotifier);
      this.measurer = InjectedMessageHeightTracker.getInstance(this.getContext());
      OnViewChangedNotifier.replaceNotifier(previousNotifier);
   }

   public static UnknownMessageView createUnknownMessageView(Context context) {
      UnknownMessageView_ view_ = new UnknownMessageView_(context);
      view_.onFinishInflate();
      return view_;
   }

   @Override
   public final void onFinishInflate() {
      // The flag limits the notify step to a single run; super.onFinishInflate runs on every call.
      if(!this.inflated) {
         this.inflated = true;
         this.viewChangedNotifier.notifyViewChanged(this);
      }

      super.onFinishInflate();
   }

    @Override
    public <T extends android.view.View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }
}
