/*
 * Keeps one contact's unexpired messages in a list with a cursor index, so callers can step to the
 * previous, current and next message. open sets the contact and reloads. reload fetches and
 * filters the messages, then setMessages copies them and points the index at the given message.
 */
package ru.pelraro.woof.chat;

import android.annotation.SuppressLint;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.pelraro.woof.chat.message.ChatMessage;
import ru.pelraro.woof.dao.UiContact;

class MessageNavigator
		extends MessageCursor
{
	private final List<ChatMessage>
			messages = new ArrayList<ChatMessage>();
	ContactCache
			messageRepository;
	ru.pelraro.woof.controller.proto.MessageFilter
			expiryFilter;
	private UiContact
			contact;
	private int
			index;

	@Override
	public final
	Object nextItem()
	{
		return getNextItem();
	}

	@Override
	public final
	Object previousItem()
	{
		return getPreviousItem();
	}

	@Override
	public final
	Object currentItem()
	{
		return getCurrentItem();
	}

	public
	void open(UiContact contact, ChatMessage current)
	{
		this.contact = contact;
		reload(current);
	}

	void reload(ChatMessage current)
	{
		// Expiry is tested against one timestamp taken once, so every message in a pass is judged
		// at the same moment. Iterator.remove drops messages without a
		// ConcurrentModificationException.
		List<ChatMessage> all = messageRepository.getMessagesBefore(contact, 0L);
		long generation = System.currentTimeMillis();
		Iterator<ChatMessage> it = all.iterator();
		while (it.hasNext())
		{
			ChatMessage msg = it.next();
			if (MessageFilter.isExpiredAt(msg, generation))
			{
				it.remove();
			}
		}
		setMessages(all, current);
	}

	void setMessages(List<ChatMessage> messages, ChatMessage current)
	{
		// An empty result leaves the previous list and index untouched.
		if (messages.isEmpty())
		{
			return;
		}
		this.messages.clear();
		this.messages.addAll(messages);
		// If current is not in the new list, the index keeps its old value, which can lie past the
		// end of a shorter list. If current appears more than once, the first match wins.
		for (int i = 0; i < this.messages.size(); i++)
		{
			if (current.equals(this.messages.get(i)))
			{
				this.index = i;
				break;
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public
	boolean hasPrevious()
	{
		return index > 0;
	}

	@Override
	public
	boolean hasNext()
	{
		return index + 1 < messages.size();
	}

	@Override
	public
	boolean hasCurrent()
	{
		return !messages.isEmpty();
	}

	@Override
	public
	void retreat()
	{
		// The index changes before the check, so stepping past either end throws and leaves the
		// index out of range; call hasPrevious or hasNext first. For example, with 3 messages at
		// index 2, advance sets the index to 3 and throws "Index '3' is out of range [0..2]".
		checkIndex(--index);
	}

	@Override
	public
	void advance()
	{
		checkIndex(++index);
	}

	@Override
	public
	ChatPageItem getCurrentItem()
	{
		return getMessageAt(index);
	}

	@Override
	public
	ChatPageItem getPreviousItem()
	{
		return getMessageAt(index - 1);
	}

	@Override
	public
	ChatPageItem getNextItem()
	{
		return getMessageAt(index + 1);
	}

	@Override
	final
	int getMessageCount()
	{
		return messages.size();
	}

	@Override
	final
	int indexOf(ChatMessage msg)
	{
		if (msg == null)
		{
			// A null message maps to selectedIndex from MessageCursor instead of -1.
			return selectedIndex;
		}
		return messages.indexOf(msg);
	}

	private
	ChatMessage getMessageAt(int index)
	{
		checkIndex(index);
		return messages.get(index);
	}

	@SuppressLint("DefaultLocale")
	private
	void checkIndex(int index)
	{
		// With an empty list the range in the message reads "[0..-1]".
		if (index < 0 || index >= messages.size())
		{
			throw new IllegalStateException(String.format("Index '%d' is out of range [0..%d]",
			                                              index,
			                                              messages.size() - 1));
		}
	}
}
