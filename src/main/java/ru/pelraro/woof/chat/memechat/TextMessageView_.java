/*
 * Builds a text message view. The constructor injects colours and shared helpers while this view's
 * own OnViewChangedNotifier is current, and createTextMessageView calls onFinishInflate. That call
 * inflates the base message layout once and fires onViewChanged, which looks up the frame views,
 * sends avatar and name taps to onSenderClick and runs setupLayout. It then adds an
 * AdaptiveTextView, styled by TextStyler, to the container. The text view exists only after that
 * step, so instances should come from the factory.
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
import ru.pelraro.woof.widget.adaptivetext.AdaptiveTextView;

public final class TextMessageView_ extends TextMessageView implements HasViews, OnViewChangedListener {
   private boolean inflated = false;
   private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();

   private TextMessageView_(Context context, MessageViewListener clicklistener) {
      super(context, clicklistener);
      // The old notifier is restored after registration, so only this view's notifier holds this
      // listener.
      OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewChangedNotifier);
      OnViewChangedNotifier.registerOnViewChangedListener(this);
      Resources resources = this.getContext().getResources();
      this.ownColor = resources.getColor(R.color.secondary);
      this.otherColor = resources.getColor(R.color.quaternary);
      this.messageKindResolver = ChatStateManager.getInstance(this.getContext());
      this.contactResolver = NameFormatters.getInstance_(this.getContext());
      this.currentProfile = SingletonProfileContact.getInstance(this.getContext());
      this.avatarLoader = AvatarLoaders.getInstance(this.getContext());
      this.measurer = InjectedMessageHeightTracker.getInstance(this.getContext());
      OnViewChangedNotifier.replaceNotifier(previousNotifier);
   }

   public static TextMessageView createTextMessageView(Context context, MessageViewListener clickListener) {
      TextMessageView_ view_ = new TextMessageView_(context, clickListener);
      view_.onFinishInflate();
      return view_;
   }

   @Override
   public final void onFinishInflate() {
      // The guard means a repeated onFinishInflate neither inflates the layout again nor adds a
      // second text view.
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
      this.newMessagesPanel = hasviews.internalFindViewById(R.id.new_messages_panel);
      this.senderNameView = (TextView)hasviews.internalFindViewById(R.id.sender_name);
      this.container = (FrameLayout)hasviews.internalFindViewById(R.id.container);
      this.avatarView = (ImageView)hasviews.internalFindViewById(R.id.sender_avatar);
      this.borderView = hasviews.internalFindViewById(R.id.message_border);
      // The avatar and sender name are optional and null-checked. container is used directly and
      // must be in the layout.
      if(this.avatarView != null) {
         this.avatarView.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View view) {
               TextMessageView_.this.onSenderClick();
            }
         });
      }

      OnClickListener listener_ = new OnClickListener() {
         @Override
         public final void onClick(View view) {
            TextMessageView_.this.onSenderClick();
         }
      };
      if(this.senderNameView != null) {
         this.senderNameView.setOnClickListener(listener_);
      }

      this.setupLayout();

      // TextStyler.apply styles the view before it is attached. The view fills the container's
      // width, and its height wraps the text.
      TextStyler.apply(this.textView = new AdaptiveTextView(this.getContext()));
      this.container.addView(this.textView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
   }
}
