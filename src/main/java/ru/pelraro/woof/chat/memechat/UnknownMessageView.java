/*
 * A MessageView for plain ChatMessage values that adds nothing beyond a constructor.
 */
package ru.pelraro.woof.chat.memechat;

import android.content.Context;

import ru.pelraro.woof.chat.message.ChatMessage;

public class UnknownMessageView extends MessageView<ChatMessage> {
   public UnknownMessageView(Context context) {
      super(context);
   }
}
