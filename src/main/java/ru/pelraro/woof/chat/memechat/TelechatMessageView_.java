/*
 * Builds a telechat message view. The constructor injects colours and shared helpers under this
 * view's own OnViewChangedNotifier, and createTelechatMessageView calls onFinishInflate. That call
 * inflates the base message layout once and fires onViewChanged, which looks up the frame views,
 * sends avatar and name taps to onSenderClick and runs setupLayout. It then creates a
 * TelechatStateView and adds it to the container. stateView is set only there, so bindMessage and
 * unbind hit a null state view on an instance not made by the factory.
 */
package ru.pelraro.woof.chat.memechat;

import android.annotation.SuppressLint;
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

@SuppressLint({"ViewConstructor"})
public final class TelechatMessageView_ extends TelechatMessageView implements HasViews, OnViewChangedListener {
   private boolean inflated = false;
   private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();

   private TelechatMessageView_(Context context, MessageViewListener clickListener) {
      super(context, clickListener);
      // Registering while this view's notifier is current ties onViewChanged to this instance. The
      // old notifier is put back afterwards.
      OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewChangedNotifier);
      OnViewChangedNotifier.registerOnViewChangedListener(this);
      Resources resources = this.getContext().getResources();
      this.otherColor = resources.getColor(R.color.quaternary);
      this.ownColor = resources.getColor(R.color.secondary);
      this.measurer = InjectedMessageHeightTracker.getInstance(this.getContext());
      this.contactResolver = NameFormatters.getInstance_(this.getContext());
      this.avatarLoader = AvatarLoaders.getInstance(this.getContext());
      this.messageKindResolver = ChatStateManager.getInstance(this.getContext());
      this.currentProfile = SingletonProfileContact.getInstance(this.getContext());
      OnViewChangedNotifier.replaceNotifier(previousNotifier);
   }

   public static TelechatMessageView createTelechatMessageView(Context context, MessageViewListener clickListener) {
      TelechatMessageView_ view_ = new TelechatMessageView_(context, clickListener);
      view_.onFinishInflate();
      return view_;
   }

   @Override
   public final void onFinishInflate() {
      // The flag stops the layout from being inflated twice and a second state view from being
      // added.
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
      // The avatar and name may be absent and are null-checked. container is not checked, so the
      // layout must provide it.
      this.newMessagesPanel = hasviews.internalFindViewById(R.id.new_messages_panel);
      this.avatarView = (ImageView)hasviews.internalFindViewById(R.id.sender_avatar);
      this.container = (FrameLayout)hasviews.internalFindViewById(R.id.container);
      this.borderView = hasviews.internalFindViewById(R.id.message_border);
      this.senderNameView = (TextView)hasviews.internalFindViewById(R.id.sender_name);
      if(this.avatarView != null) {
         this.avatarView.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View view) {
               TelechatMessageView_.this.onSenderClick();
            }
         });
      }

      OnClickListener listener_ = new OnClickListener() {
         @Override
         public final void onClick(View view) {
            TelechatMessageView_.this.onSenderClick();
         }
      };
      if(this.senderNameView != null) {
         this.senderNameView.setOnClickListener(listener_);
      }

      this.setupLayout();

      // The state view is built through its own factory, so it is inflated and injected before it
      // is added. It spans the container's width.
      this.stateView = TelechatStateView_.createTelechatStateView(this.getContext());
      this.container.addView(this.stateView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
   }
}
