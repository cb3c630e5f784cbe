/*
 * Creates the telechat state view. The constructor loads the status strings and colours and
 * fetches the helper singletons that TelechatStateView reads, all under this view's own
 * OnViewChangedNotifier. createTelechatStateView then calls onFinishInflate. That call inflates
 * the state layout once and fires onViewChanged, which looks up the tooltip, status text and
 * progress image and sets vertical orientation. statusProvider and profileManager must be set
 * here, because onAttachedToWindow and bindMessage use them without null checks.
 */
package ru.pelraro.woof.chat.memechat;

import android.content.Context;
import android.content.res.Resources;
import android.widget.TextView;

import life.o.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.woof.chat.ChatNotifier;
import ru.pelraro.woof.chat.CachedMessageExpiry;
import ru.pelraro.woof.controller.profile.SingletonProfileStore;
import ru.pelraro.woof.controller.transfer.UploadManager;
import ru.pelraro.woof.screen.tutorial.TutorialScreenInjector;
import ru.pelraro.woof.widget.ProgressImageView;

public final class TelechatStateView_ extends TelechatStateView implements HasViews, OnViewChangedListener {
   private boolean inflated = false;
   private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();

   private TelechatStateView_(Context context) {
      super(context);
      // Swapping the current notifier makes registerOnViewChangedListener attach this view to its
      // own notifier. The previous notifier is restored at the end.
      OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewChangedNotifier);
      OnViewChangedNotifier.registerOnViewChangedListener(this);
      Resources resources = this.getContext().getResources();
      this.tapToViewText = resources.getString(R.string.telechat_tap_to_view);
      this.sentText = resources.getString(R.string.telechat_sent);
      this.sendingText = resources.getString(R.string.telechat_sending);
      this.viewedText = resources.getString(R.string.telechat_opened);
      // viewedText and seenText load the same resource, so both statuses show the same words.
      this.seenText = resources.getString(R.string.telechat_opened);
      this.ghostColor = resources.getColor(R.color.ghost);
      this.primaryColor = resources.getColor(R.color.primary);
      this.chatHelper = CachedMessageExpiry.getInstance(this.getContext());
      this.profileManager = SingletonProfileStore.getInstance(this.getContext());
      this.statusProvider = UploadManager.getInstance(this.getContext());
      this.dataManager = ChatNotifier.getInstance(this.getContext());
      this.tutorialHelper = TutorialScreenInjector.getInstance(this.getContext());
      OnViewChangedNotifier.replaceNotifier(previousNotifier);
   }

   public static TelechatStateView createTelechatStateView(Context context) {
      TelechatStateView_ view_ = new TelechatStateView_(context);
      view_.onFinishInflate();
      return view_;
   }

   @Override
   public final void onFinishInflate() {
      // The flag prevents a second inflation; super.onFinishInflate runs on each call.
      if(!this.inflated) {
         this.inflated = true;
         inflate(this.getContext(), R.layout.telechat_state, this);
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
      this.tooltipView = (TextView)hasViews.internalFindViewById(R.id.tutorial_tooltip);
      this.statusText = (TextView)hasViews.internalFindViewById(R.id.text);
      // The cast fails if R.id.upload_preview in the layout is not a ProgressImageView.
      this.uploadPreview = (ProgressImageView)hasViews.internalFindViewById(R.id.upload_preview);
      this.setOrientation(VERTICAL);
   }
}
