/*
 * Classifies a chat message into one of the MessageType kinds and passes kind changes to
 * MessageKindListener subscribers through a shared ListenerList. A subclass sets the three
 * dependency fields and decides when to broadcast.
 */
package ru.pelraro.woof.chat;

import ru.pelraro.event.listener.Broadcaster;
import ru.pelraro.event.listener.ListenerList;
import ru.pelraro.event.listener.Subscription;
import ru.pelraro.woof.chat.message.ChatMessage;
import ru.pelraro.woof.controller.transfer.BaseUploadManager;

public
class ChatBase
{
	final Broadcaster<MessageKindListener>
			listeners = new ListenerList<MessageKindListener>(MessageKindListener.class);
	ChatMessageStore
			presenceSource;
	BaseUploadManager
			statusSource;
	MessageSender
			chatManager;

	public final
	int getMessageKind(ChatMessage msg)
	{
		// The checks run in this order, so a ready media message gets TYPE_FOURTH even if
		// statusSource still lists it as uploading. statusSource is read, and must be set, only
		// for media that is not ready.
		if (!MessageFilter.isMediaMessage(msg))
		{
			return MessageType.TYPE_FIRST;
		}
		else if (MessageFilter.isMediaReady(msg))
		{
			return MessageType.TYPE_FOURTH;
		}
		else if (statusSource.isUploading(msg))
		{
			return MessageType.TYPE_SECOND;
		}
		else
		{
			return MessageType.TYPE_THIRD;
		}
	}

	public final
	Subscription addListener(MessageKindListener listener)
	{
		return listeners.subscribe(listener);
	}
}
