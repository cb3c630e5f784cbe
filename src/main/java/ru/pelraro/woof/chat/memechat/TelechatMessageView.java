/*
 * Shows a telechat message as a base message plus a TelechatStateView that tracks its upload, view
 * and expiry state. Binding passes the message to both, and a tap on the whole view reports the
 * bound message to the listener. Unbinding stops the state view's countdown timer.
 */
package ru.pelraro.woof.chat.memechat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import ru.pelraro.woof.chat.message.ChatMessage;

@SuppressLint({"ViewConstructor"})
public class TelechatMessageView extends BaseMessageView {
   TelechatStateView stateView;

   @Override
   public final void accept(Object object) {
      this.bindMessage((ChatMessage)object);
   }

   public TelechatMessageView(Context context, final MessageViewListener listener) {
      super(context, listener);
      this.setOnClickListener(new OnClickListener() {
         @Override
         public final void onClick(View view) {
            // Taps while no message is bound are ignored.
            if(TelechatMessageView.this.getBoundMessage() != null) {
               listener.onMessageClicked(TelechatMessageView.this.getBoundMessage());
            }

         }
      });
   }

   @Override
   public final void bindMessage(ChatMessage message) {
      super.bindMessage(message);
      this.stateView.bindMessage(message);
   }

   @Override
   public final void unbind() {
      super.unbind();
      // Stops the countdown so a reused view does not keep updating progress for the old message.
      this.stateView.cancelTimer();
   }
}
