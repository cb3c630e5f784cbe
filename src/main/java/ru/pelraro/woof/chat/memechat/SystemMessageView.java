/*
 * Binds a system notice. The message text is upper-cased, parsed as HTML and shown in systemText,
 * and the new-messages panel is shown only for flagged messages. Both bindMessage and accept go
 * through bindSystemMessage, which casts to SystemMessage and throws ClassCastException for other
 * types.
 */
package ru.pelraro.woof.chat.memechat;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import ru.pelraro.woof.chat.message.ChatMessage;
import ru.pelraro.woof.chat.message.SystemMessage;
import ru.pelraro.woof.dao.MessageData;

public class SystemMessageView extends MessageView {
   View newMessagesPanel;
   TextView systemText;

   @Override
   public final void bindMessage(ChatMessage c) {
      this.bindSystemMessage((SystemMessage)c);
   }

   @Override
   public final void accept(Object object) {
      this.bindSystemMessage((SystemMessage)object);
   }

   public SystemMessageView(Context context) {
      super(context);
   }

   private void bindSystemMessage(SystemMessage systemMessage) {
      // The base binding runs first. media and media.text must be non-null, or toUpperCase throws.
      super.bindMessage(systemMessage);
      this.systemText.setText(Html.fromHtml(systemMessage.media.text.toUpperCase()));
      // As in the link stub, 0 is VISIBLE and 8 is GONE, so an unflagged message takes no space
      // for the panel.
      this.newMessagesPanel.setVisibility(systemMessage.flagged?0:8);
   }
}
