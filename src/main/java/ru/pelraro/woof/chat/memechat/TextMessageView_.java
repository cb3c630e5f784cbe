package ru.pelraro.woof.chat.memechat;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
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

/**
 * Inflates the base message layout and appends a styled AdaptiveTextView to its container.
 */
public final class TextMessageView_ extends TextMessageView implements HasViews, OnViewChangedListener {
   private boolean inflated = false;
   private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();

   private TextMessageView_(Context context, MessageClickListener clicklistener) {
      super(context, clicklistener);
      // Registers this view with its own notifier and restores the previous notifier before
      // returning.
      OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewChangedNotifier);
      OnViewChangedNotifier.registerOnViewChangedListener(this);
      Resources resources = this.getContext().getResources();
      this.secondaryColor = resources.getColor(R.color.secondary);
      this.quaternaryColor = resources.getColor(R.color.quaternary);
      this.chatStateManager = ChatStateManager.getInstance(this.getContext());
      this.nameFormatter = NameFormatters.getInstance_(this.getContext());
      this.profileContact = SingletonProfileContact.getInstance(this.getContext());
      this.avatarLoaders = AvatarLoaders.getInstance(this.getContext());
      this.dependencies = MessageDependencies.getInstance(this.getContext());
      OnViewChangedNotifier.replaceNotifier(previousNotifier);
   }

   public static TextMessageView createTextMessageView(Context context, MessageClickListener clickListener) {
      TextMessageView_ view_ = new TextMessageView_(context, clickListener);
      view_.onFinishInflate();
      return view_;
   }

   @Override
   public final void onFinishInflate() {
      // Prevents a second inflate from adding another text view.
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
      this.senderName = (TextView)hasviews.internalFindViewById(R.id.sender_name);
      this.container = (FrameLayout)hasviews.internalFindViewById(R.id.container);
      this.senderAvatar = (ImageView)hasviews.internalFindViewById(R.id.sender_avatar);
      this.messageBorder = hasviews.internalFindViewById(R.id.message_border);
      if(this.senderAvatar != null) {
         this.senderAvatar.setOnClickListener(new OnClickListener() {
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
      if(this.senderName != null) {
         this.senderName.setOnClickListener(listener_);
      }

      this.initSenderViews();

      // The text view is styled before it is added. -1 and -2 are MATCH_PARENT width and
      // WRAP_CONTENT height.
      TextStyler.apply(this.textView = new AdaptiveTextView(this.getContext()));
      this.container.addView(this.textView, new FrameLayout.LayoutParams(-1, -2));
   }
}
