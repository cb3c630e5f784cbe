/*
 * Creates a link-preview stub. The constructor registers this view with its own
 * OnViewChangedNotifier, and createStubSnipView calls onFinishInflate. That call inflates the snip
 * stub layout once and fires onViewChanged, which fills urlText and imageView. bind can run
 * without a null field only after that factory call.
 */
package ru.pelraro.woof.chat.memechat;

import android.annotation.SuppressLint;
import android.content.Context;

import life.o.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.woof.widget.UriAwareTextView;

@SuppressLint({"ViewConstructor"})
public final class StubSnipView_ extends StubSnipView implements HasViews, OnViewChangedListener {
   private boolean inflated = false;
   private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();

   // No fields are injected here. The swap only makes registerOnViewChangedListener attach this
   // view to its own notifier before the previous notifier is restored.
   private StubSnipView_(Context context, MemeChatActions linkHandler) {
      super(context, linkHandler);
      OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewChangedNotifier);
      OnViewChangedNotifier.registerOnViewChangedListener(this);
      OnViewChangedNotifier.replaceNotifier(previousNotifier);
   }

   public static StubSnipView createStubSnipView(Context context, MemeChatActions linkHandler) {
      StubSnipView_ view_ = new StubSnipView_(context, linkHandler);
      view_.onFinishInflate();
      return view_;
   }

   @Override
   public final void onFinishInflate() {
      // The guard means the layout is inflated and the children looked up at most once.
      // super.onFinishInflate runs on each call.
      if(!this.inflated) {
         this.inflated = true;
         inflate(this.getContext(), R.layout.memchat_snip_stub, this);
         this.viewChangedNotifier.notifyViewChanged(this);
      }

      super.onFinishInflate();
   }

   @Override
   public <T extends android.view.View> T internalFindViewById(int id) {
       return (T) findViewById(id);
   }

   @Override
   public final void onViewChanged(HasViews hasViews) {
      // The cast fails if R.id.url_text in the layout is not a UriAwareTextView.
      this.urlText = (UriAwareTextView)hasViews.internalFindViewById(R.id.url_text);
      this.imageView = hasViews.internalFindViewById(R.id.image);
   }
}
