/*
 * Receives a message together with the kind that ChatBase.getMessageKind computed for it.
 */
package ru.pelraro.woof.chat;

import ru.pelraro.woof.chat.message.ChatMessage;

public
interface MessageKindListener
{
	void onKindChanged(ChatMessage message, int type);
}
