/*
 * Queues recents whose dialog state must reach the server and sends them one at a time with
 * SetDlgState, so at most one request is in flight. markRead, markEdited and restore add recents,
 * and enqueue starts processing. Each acknowledgement either resends a newer state or removes the
 * recent and moves on to the next one. Failures wait for connectivity through retryLater.
 */
package ru.pelraro.woof.chat;

import java.util.LinkedHashSet;
import java.util.Set;

import ru.pelraro.jproto.robusto.RobustoCallback;
import ru.pelraro.jproto.robusto.RobustoResponse;
import ru.pelraro.jproto.robusto.methods.SetDlgState;
import ru.pelraro.woof.controller.proto.NetworkMonitor;
import ru.pelraro.woof.controller.proto.ProtoClient;
import ru.pelraro.woof.controller.recents.RecentsController;
import ru.pelraro.woof.controller.recents.UiRecent;
import ru.pelraro.woof.dao.UiContact;
import ru.pelraro.woof.chat.message.ChatMessage;

public class RecentsSyncer
{
	RecentsController
			recents;
	ProtoClient
			protoClient;
	NetworkMonitor
			connectionManager;
	/**
	 * LinkedHashSet keeps insertion order and holds each recent only once, so a recent marked
	 * twice before its send completes is sent once, with its newest state.
	 */
	private Set<UiRecent>
			pending = new LinkedHashSet<UiRecent>();
	private boolean
			processing;

	public
	void restore()
	{
		for (UiRecent recent : recents.select(recents.newState()))
		{
			enqueue(recent);
		}
	}

	public
	void markRead(ChatMessage message)
	{
		UiRecent recent = recents.getRecent(message.getContact().getKey());
		// A recent is queued only if it exists and RecentsController reports its read mark as
		// changed; an unknown contact key is ignored.
		if (recent != null && recents.markRead(recent))
		{
			enqueue(recent);
		}
	}

	/**
	 * Everything in the chat with the contact is read (the chat was opened): the recent's read
	 * position moves to its last message and is queued for sending.
	 */
	public
	void markRead(UiContact contact)
	{
		UiRecent recent = recents.getRecent(contact.getKey());
		if (recent != null && recents.markRead(recent))
		{
			enqueue(recent);
		}
	}

	public
	void markEdited(ChatMessage message)
	{
		UiRecent recent = recents.getRecent(message.getContact().getKey());
		if (recent != null && recents.markEdited(recent, message))
		{
			enqueue(recent);
		}
	}

	void enqueue(UiRecent recent)
	{
		pending.add(recent);
		startProcessing();
	}

	final
	void retryLater(int state)
	{
		// The generation captured before the failed request is passed along, so the retry is tied
		// to the connection that request used.
		connectionManager.runWhenConnected(state, new Runnable()
		{
			@Override
			public
			void run()
			{
				processNext();
			}
		});
	}

	void startProcessing()
	{
		// The flag stops a second enqueue from starting a parallel send; it is cleared only when
		// the queue empties.
		if (!processing)
		{
			processing = true;
			processNext();
		}
	}

	void processNext()
	{
		if (processing)
		{
			if (!pending.isEmpty())
			{
				// The head of the queue is sent with its state as read now, not as it was when the
				// recent was queued.
				UiRecent recents = pending.iterator().next();
				sendDlgState(recents, RecentsController.getDlgState(recents));
			}
		}
	}

	void sendDlgState(final UiRecent recent, final long state)
	{
		final int currentGeneration = connectionManager.generation.get();
		protoClient.robustoClient.sendRequest(new SetDlgState(recent.getKey(), state), new RobustoCallback()
		{
			@Override
			public final
			void onResult(Object result)
			{
				if (((RobustoResponse) result).isSuccess())
				{
					onStateAcknowledged(recent, state);
				}
				else
				{
					retryLater(currentGeneration);
				}
			}

			@Override
			public final
			void onFinished(boolean success)
			{
				retryLater(currentGeneration);
			}
		});
	}

	void onStateAcknowledged(UiRecent recents, long state)
	{
		long currentState = RecentsController.getDlgState(recents);
		// A state that grew while the request was in flight is sent again before the recent leaves
		// the queue. For example, if 40 was sent and the state is now 42, then 42 goes out and the
		// recent stays queued. Otherwise the recent is removed and the next one is sent, or
		// processing stops when none remain.
		if (currentState > state)
		{
			sendDlgState(recents, currentState);
		}
		else
		{
			pending.remove(recents);
			if (pending.isEmpty())
			{
				processing = false;
			}
			else
			{
				processNext();
			}
		}
	}
}
