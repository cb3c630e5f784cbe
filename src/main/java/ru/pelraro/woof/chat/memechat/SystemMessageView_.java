/*
 * Creates a system message view. The constructor registers it with its own notifier and injects
 * the height measurer, and createSystemMessageView calls onFinishInflate. That call inflates the
 * system message layout once and fires onViewChanged, which looks up the panel and text views.
 * bindSystemMessage needs those two fields, so views should come from the factory.
 */
package ru.pelraro.woof.chat.memechat;

import android.content.Context;
import android.widget.TextView;

import life.o.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SystemMessageView_ extends SystemMessageView implements HasViews, OnViewChangedListener {
   private boolean inflated = false;
   private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();

   private SystemMessageView_(Context context) {
      super(context);
      // The previous notifier is restored after registration, so this view's listener stays tied
      // to its own notifier only.
      OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewChangedNotifier);
      OnViewChangedNotifier.registerOnViewChangedListener(this);
      this.measurer = InjectedMessageHeightTracker.getInstance(this.getContext());
      OnViewChangedNotifier.replaceNotifier(previousNotifier);
   }

   public static SystemMessageView createSystemMessageView(Context context) {
      SystemMessageView_ view_ = new SystemMessageView_(context);
      view_.onFinishInflate();
      return view_;
   }

   @Override
   public final void onFinishInflate() {
      // Inflation and lookup happen at most once; later calls only reach super.onFinishInflate.
      if(!this.inflated) {
         this.inflated = true;
         inflate(this.getContext(), R.layout.memchat_system_message, this);
         this.viewChangedNotifier.notifyViewChanged(this);
      }

      super.onFinishInflate();
   }

   @Override
   public <T extends android.view.View> T internalFindViewById(int id) {
       return (T) findViewById(id);
   }

   @Override
   public final void onViewChanged(HasViews hasviews) {
      // Both lookups return null if the ids are missing from the inflated layout.
      this.newMessagesPanel = hasviews.internalFindViewById(R.id.new_messages_panel);
      this.systemText = (TextView)hasviews.internalFindViewById(R.id.system_text);
   }
}
