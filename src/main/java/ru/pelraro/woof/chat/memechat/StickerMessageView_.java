/*
 * Builds a sticker message view. The private constructor injects colours and shared helper
 * instances while this view's own OnViewChangedNotifier is current, and createStickerMessageView
 * then calls onFinishInflate. That call inflates the base message layout once and fires
 * onViewChanged. onViewChanged looks up the child views, sends avatar and name taps to
 * onSenderClick, runs setupLayout and adds an ImageView for the sticker to the container. Callers
 * should use the factory, because the constructor alone leaves every child view null.
 */
package ru.pelraro.woof.chat.memechat;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import life.o.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.woof.avatar.AvatarLoaders;
import ru.pelraro.woof.chat.ChatStateManager;
import ru.pelraro.woof.controller.contacts.NameFormatters;
import ru.pelraro.woof.controller.profile.SingletonProfileContact;
import ru.pelraro.woof.stickers.basic.AppBasicStickerController;

public final class StickerMessageView_ extends StickerMessageView implements HasViews, OnViewChangedListener {
   private boolean inflated = false;
   private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();

   /**
    * The view's own notifier is swapped in so that registering this object as a listener attaches
    * it to that notifier. The previous notifier is then restored, so other views built on the same
    * thread are not affected. Resources and singletons are fetched here, before any layout exists.
    */
   private StickerMessageView_(Context context, MessageViewParams clickListener) {
      super(context, clickListener);
      OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewChangedNotifier);
      OnViewChangedNotifier.registerOnViewChangedListener(this);
      Resources resources = this.getContext().getResources();
      this.ownColor = resources.getColor(R.color.secondary);
      this.otherColor = resources.getColor(R.color.quaternary);
      this.avatarLoader = AvatarLoaders.getInstance(this.getContext());
      this.contactResolver = NameFormatters.getInstance_(this.getContext());
      this.messageKindResolver = ChatStateManager.getInstance(this.getContext());
      this.currentProfile = SingletonProfileContact.getInstance(this.getContext());
      this.measurer = InjectedMessageHeightTracker.getInstance(this.getContext());
      this.stickerController = AppBasicStickerController.getInstance(this.getContext());
      OnViewChangedNotifier.replaceNotifier(previousNotifier);
   }

   public static StickerMessageView createStickerMessageView(Context context, MessageViewParams clicklistener) {
      StickerMessageView_ view_ = new StickerMessageView_(context, clicklistener);
      // Inflation is started by hand because the view is built in code rather than from XML.
      view_.onFinishInflate();
      return view_;
   }

   @Override
   public final void onFinishInflate() {
      // The flag stops a second onFinishInflate call from inflating the layout and rebinding the
      // children again. super.onFinishInflate still runs on every call.
      if(!this.inflated) {
         this.inflated = true;
         inflate(this.getContext(), R.layout.memchat_base_message, this);
         this.viewChangedNotifier.notifyViewChanged(this);
      }

      super.onFinishInflate();
   }

   @Override
   public <T extends View> T internalFindViewById(int id) {
       return (T) findViewById(id);
   }

   @Override
   public final void onViewChanged(HasViews hasviews) {
      // Runs once, from notifyViewChanged after inflation. The avatar and sender name are
      // null-checked before they get listeners, but container is used without a check, so the
      // layout must contain R.id.container.
      this.borderView = hasviews.internalFindViewById(R.id.message_border);
      this.container = (FrameLayout)hasviews.internalFindViewById(R.id.container);
      this.avatarView = (ImageView)hasviews.internalFindViewById(R.id.sender_avatar);
      this.senderNameView = (TextView)hasviews.internalFindViewById(R.id.sender_name);
      this.newMessagesPanel = hasviews.internalFindViewById(R.id.new_messages_panel);
      if(this.avatarView != null) {
         this.avatarView.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View view) {
               StickerMessageView_.this.onSenderClick();
            }
         });
      }

      OnClickListener listener_ = new OnClickListener() {
         @Override
         public final void onClick(View view) {
            StickerMessageView_.this.onSenderClick();
         }
      };
      if(this.senderNameView != null) {
         this.senderNameView.setOnClickListener(listener_);
      }

      this.setupLayout();

      // The sticker image is created in code and given R.id.chat_sticker_view so it can be found
      // by id. It is added only after setupLayout has run.
      this.stickerImage = new ImageView(this.getContext());
      this.stickerImage.setId(R.id.chat_sticker_view);
      this.stickerImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
      this.container.addView(this.stickerImage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

      // The scale grows only above 320 dpi. For example, 480 dpi gives 480 / 320 = 1.5, while 240
      // or 320 dpi give 1, so stickers are never scaled below 1.
      float density = getResources().getDisplayMetrics().densityDpi;
      stickerScale = (density > 320) ? density / 320 : 1;
   }
}
