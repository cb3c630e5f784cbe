/*
 * Shows a photo message as its text with clickable links, plus an image view that is hidden when
 * the message reports its preview metadata as unavailable. Link taps go to the MemeChatActions
 * given at construction. urlText and imageView must be set, which StubSnipView_ does after
 * inflation, before bind is called.
 */
package ru.pelraro.woof.chat.memechat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import ru.pelraro.woof.chat.message.ChatPhotoMessage;
import ru.pelraro.woof.widget.UriAwareTextView;

@SuppressLint({"ViewConstructor"})
public class StubSnipView extends LinearLayout implements MessageBinder<ChatPhotoMessage> {
   private ChatPhotoMessage boundMessage;
   View imageView;
   UriAwareTextView urlText;
   final MemeChatActions linkHandler;

   @Override
   public final void bind(Object object) {
      // Throws ClassCastException for anything other than a ChatPhotoMessage. The link listener
      // returns whatever onUrlClicked returns.
      ChatPhotoMessage photoMessage = this.boundMessage = (ChatPhotoMessage)object;
      this.urlText.setAutoLinkMask(3);
      this.urlText.setText(photoMessage.getMessageText());
      this.urlText.setOnLinkClickListener(new UriAwareTextView.LinkClickListener() {
         @Override
         public final boolean onLinkClick(String url) {
            return StubSnipView.this.linkHandler.onUrlClicked(url);
         }
      });
      // 8 is GONE and 0 is VISIBLE, so a link with no preview takes up no space for its image.
      this.imageView.setVisibility(this.boundMessage.isMetaUnavailableReported()?8:0);
   }

   public StubSnipView(Context context, MemeChatActions handler) {
      super(context);
      this.linkHandler = handler;
      this.setOrientation(LinearLayout.VERTICAL);
   }

   // Only drops the message reference; the text, listener and visibility stay until the next bind.
   @Override
   public final void unbind() {
      this.boundMessage = null;
   }
}
