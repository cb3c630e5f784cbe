/*
 * Shows a telechat message's status as a progress ring, a status string and an optional tutorial
 * tooltip. For the sender's own message, the ring shows upload progress until the message is
 * synced and fills once it is viewed. For other people's messages, a CountDownTimer redraws the
 * remaining-time progress every 50 ms until expiry. While attached, the view listens for upload
 * changes and rebinds when a change concerns its message; detaching unsubscribes and stops the
 * timer. TelechatStateView_ must set all injected fields and child views before attach or
 * bindMessage.
 */
package ru.pelraro.woof.chat.memechat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import life.o.R;

import ru.pelraro.event.listener.CompositeSubscription;
import ru.pelraro.woof.chat.ChatMessageStore;
import ru.pelraro.woof.chat.MessageFilter;
import ru.pelraro.woof.chat.message.ChatMessage;
import ru.pelraro.woof.controller.profile.Profile;
import ru.pelraro.woof.controller.profile.ProfileStore;
import ru.pelraro.woof.controller.transfer.BaseUploadManager;
import ru.pelraro.woof.dao.MessageData;
import ru.pelraro.woof.screen.tutorial.TutorialScreenBase;
import ru.pelraro.woof.util.CallbackHolder;
import ru.pelraro.woof.widget.AngledDrawable;
import ru.pelraro.woof.widget.ProgressImageView;

public class TelechatStateView extends LinearLayout {
   TutorialScreenBase tutorialHelper;
   MessageFilter chatHelper;
   BaseUploadManager statusProvider;
   ProfileStore profileManager;
   TextView statusText;
   ChatMessage message;
   int ghostColor;
   String sendingText;
   String viewedText;
   String sentText;
   String tapToViewText;
   String seenText;
   ProgressImageView uploadPreview;
   TextView tooltipView;
   /**
    * Holds at most one live timer. cancelTimer stops and clears it before a new one is made.
    */
   private CountDownTimer countDownTimer;
   ChatMessageStore dataManager;
   int primaryColor;
   /**
    * Collects listener registrations so onDetachedFromWindow can remove them all at once.
    */
   private final CompositeSubscription eventBus = new CompositeSubscription();

   public TelechatStateView(Context context) {
      super(context);
   }

   @Override
   protected void onAttachedToWindow() {
      super.onAttachedToWindow();
      // The listener is wrapped with CallbackHolder.createAsync. Each callback compares by
      // reference, so only the exact bound instance triggers a rebind.
      this.eventBus.add(this.statusProvider.addListener(CallbackHolder.createAsync(BaseUploadManager.ChangeListener.class, new BaseUploadManager.ChangeListener() {
         @Override
         public final void onItemAdded(ChatMessage message) {
            if(message == TelechatStateView.this.message) {
               TelechatStateView.this.bindMessage(TelechatStateView.this.message);
            }

         }

         @Override
         public final void onItemChanged(ChatMessage message) {
            if(message == TelechatStateView.this.message) {
               TelechatStateView.this.bindMessage(TelechatStateView.this.message);
            }

         }

         @Override
         public final void onItemRemoved(ChatMessage message) {
            if(message == TelechatStateView.this.message) {
               TelechatStateView.this.bindMessage(TelechatStateView.this.message);
            }

         }
      })));
      // Rebinding on attach picks up changes made while no listener was registered.
      if(this.message != null) {
         this.bindMessage(this.message);
      }
   }

   @Override
   protected void onDetachedFromWindow() {
      super.onDetachedFromWindow();
      this.eventBus.unregister();
      this.cancelTimer();
   }

   /**
    * Does nothing when there is no profile. Otherwise the tooltip is hidden first, and only the
    * branch for other people's messages can show it again. Own-message example: an unviewed
    * message that is uploading and unsynced with getProgress 40 gets a stroke ring at 40 / 100 =
    * 0.4. If it is not uploading, or is already synced, the ring is full at 1.0.
    */
   public final void bindMessage(final ChatMessage message) {
      this.message = message;
      Profile profile = this.profileManager.getProfile();
      if(profile != null) {
         this.tooltipView.setVisibility(View.GONE);
         if(profile.isSameUser(message)) {
            // A viewed own message shows a filled ring with no progress.
            if(message.media.views > 0) {
               this.uploadPreview.setStyle(ProgressImageView.Style.FILL);
               this.uploadPreview.setProgress(0.0F);
            } else {
               this.uploadPreview.setStyle(ProgressImageView.Style.STROKE);
               ProgressImageView v = this.uploadPreview;
               boolean noView = this.statusProvider.isUploading(message) && !ChatMessageStore.isSynced(message);
               float progress = noView?(float)this.statusProvider.getProgress(message) / 100:1.0F;
               v.setProgress(progress);
            }

            // Own messages never count down, so any timer left from an earlier bind is stopped.
            this.cancelTimer();
         } else {
            this.uploadPreview.setStyle(ProgressImageView.Style.FILL);
            this.uploadPreview.setProgress(MessageFilter.progress(message));
            // The old timer is cancelled before a new one starts, so rebinding the same view never
            // leaves two timers running.
            this.cancelTimer();
            if(!MessageFilter.isExpired(message)) {
               // refreshes the remaining-time progress every 50 ms until the message expires
               this.countDownTimer = new CountDownTimer(MessageFilter.remainingTime(message), 50L) {
                  @Override
                  public final void onTick(long millisUntilFinished) {
                     TelechatStateView.this.uploadPreview.setProgress(MessageFilter.progress(message));
                  }

                  @Override
                  public final void onFinish() {
                     TelechatStateView.this.uploadPreview.setProgress(0.0F);
                     if(TelechatStateView.this.message != null) {
                        TelechatStateView.this.bindMessage(TelechatStateView.this.message);
                     }

                  }
               };
               this.countDownTimer.start();
            }

            TutorialScreenBase helper = this.tutorialHelper;
            // The hint shows only when the preference is true, the message equals the tutorial's
            // uploadChat and the message has not expired. The tip drawable is tinted with the
            // primary colour and turned 180 degrees.
            boolean showHint = helper.tutorialPreferences.inChatShownPref().get().booleanValue() && message.equals(helper.uploadChat);
            if(showHint && !MessageFilter.isExpired(message)) {
               Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(this.getContext(), R.drawable.tip));
               DrawableCompat.setTint(drawable, ContextCompat.getColor(this.getContext(), R.color.primary));
               AngledDrawable angledDrawable = AngledDrawable.create(drawable);
               angledDrawable.angle = AngledDrawable.Angle.ANGLE_180;
               angledDrawable.refresh();
               angledDrawable.invalidateSelf();
               this.tooltipView.setBackground(angledDrawable);
               this.tooltipView.setVisibility(View.VISIBLE);
            }
         }

         TextView textView = this.statusText;
         Profile profile1 = this.profileManager.getProfile();
         // Own and unsynced gives sending. Own, synced and views above 0 gives viewed. Own, synced
         // and unviewed gives sent. Someone else's and expired gives seen; otherwise the text is
         // tap to view. The profile is read again here, and a null result gives null text.
         String status = profile1 == null?null:(profile1.isSameUser(message)?(!ChatMessageStore.isSynced(message)?this.sendingText:(message.media.views > 0?this.viewedText:this.sentText)):(MessageFilter.isExpired(message)?this.seenText:this.tapToViewText));
         textView.setText(status);
      }
   }

   /**
    * Repeated calls do nothing after the first, because the field is cleared.
    */
   final void cancelTimer() {
      if(this.countDownTimer != null) {
         this.countDownTimer.cancel();
         this.countDownTimer = null;
      }

   }
}
