/*
 * Binds a text message. Both bindMessage and accept cast to TextMessage, run the base binding,
 * then pass the text to TextStyler for textView. textView is created in TextMessageView_ after
 * inflation, so binding before that fails.
 */
package ru.pelraro.woof.chat.memechat;

import android.content.Context;
import android.widget.TextView;

import ru.pelraro.woof.chat.message.ChatMessage;
import ru.pelraro.woof.chat.message.TextMessage;

public class TextMessageView extends BaseMessageView {
   TextView textView;

   @Override
   public final void bindMessage(ChatMessage c) {
      this.bindText((TextMessage)c);
   }

   @Override
   public final void accept(Object object) {
      this.bindText((TextMessage)object);
   }

   public TextMessageView(Context context, MessageViewListener clickListener) {
      super(context, clickListener);
   }

   private void bindText(TextMessage message) {
      super.bindMessage(message);
      TextStyler.setText(this.textView, message.getText());
   }
}
