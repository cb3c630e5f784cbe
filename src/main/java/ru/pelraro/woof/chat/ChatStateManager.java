/*
 * Single shared ChatBase that keeps message-kind listeners up to date and forwards "chat opened"
 * to read-state syncing. buildInstance wires the notifier, the shared ChatManager, an
 * UploadManager and the shared RecentsSyncManager. afterInject_ then subscribes to sent messages
 * and upload-list changes. For each event it recomputes the kind with getMessageKind and
 * broadcasts the result.
 */
package ru.pelraro.woof.chat;

import android.content.Context;

import org.androidannotations.api.a_2;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.f;

import java.util.concurrent.Callable;

import ru.pelraro.woof.chat.message.ChatMessage;
import ru.pelraro.woof.controller.transfer.BaseUploadManager;
import ru.pelraro.woof.controller.transfer.UploadManager;
import ru.pelraro.woof.dao.UiContact;

public final
class ChatStateManager
		extends ChatBase
{
	private static ChatStateManager
			instance;
	private Context
			context_;
	private boolean
			waitingForAfterInject_ = true;
	/**
	 * Sends the read position of a chat that is opened.
	 */
	RecentsSyncer
			readStates;

	private
	ChatStateManager(Context context)
	{
		ChatStateManager_Init(context);
	}

	public static
	ChatStateManager getInstance(final Context context)
	{
		if (a_2.Ay())
		{
			ChatStateManager instance_ = buildInstance(context);
			instance_.afterInject_();
			return instance_;
		}
		synchronized (ChatStateManager.class)
		{
			if (instance != null)
			{
				return instance;
			}
		}
		return (ChatStateManager) f.e(new Callable<Object>()
		{
			@Override
			public Object
			call()
			        throws Exception
			{
				ChatStateManager instance_ = buildInstance(context);
				instance_.afterInject_();
				return instance_;
			}
		});
	}

	public static
	ChatStateManager buildInstance(Context context)
	{
		if (instance != null)
		{
			return instance;
		}
		else
		{
			OnViewChangedNotifier rootScope = OnViewChangedNotifier.replaceNotifier((OnViewChangedNotifier) null);
			synchronized (ChatStateManager.class)
			{
				instance = new ChatStateManager(context.getApplicationContext());
				instance.presenceSource = ChatNotifier.getInstanceUninjected(instance.context_);
				// ChatManager.buildInstance returns the existing sender if one was already built,
				// so this manager and ChatManager's other callers share one instance. Its
				// afterInject_ below is a no-op if it has already run.
				instance.chatManager = ChatManager.buildInstance(instance.context_);
				instance.statusSource = UploadManager.createInstance(instance.context_);
				// readStates is typed RecentsSyncer but holds the RecentsSyncManager singleton, so
				// onChatOpened gets that class's "DAO" routing.
				instance.readStates = RecentsSyncManager.buildInstance(instance.context_);
			}
			OnViewChangedNotifier.replaceNotifier(rootScope);
			return instance;
		}
	}

	public
	void afterInject_()
	{
		if (waitingForAfterInject_)
		{
			waitingForAfterInject_ = false;
			((ChatNotifier) presenceSource).afterInject_();
			((ChatManager) chatManager).afterInject_();
			((UploadManager) statusSource).afterInject_();
			((RecentsSyncManager) readStates).afterInject_();
			// Sending a message, or adding it to or removing it from the upload list, can change
			// its kind, so each of these events re-runs getMessageKind and passes the result to
			// every listener through the list's proxy. For example, a media message leaving the
			// upload list moves from TYPE_SECOND to TYPE_THIRD, or to TYPE_FOURTH if it is ready.
			chatManager.subscribe(new MessageSender.SentListener()
			{
				@Override
				public final
				void onMessageSent(ChatMessage msg)
				{
					listeners.getProxy().onKindChanged(msg, getMessageKind(msg));
				}
			});
			statusSource.addListener(new BaseUploadManager.ChangeListener()
			{
				@Override
				public final
				void onItemAdded(ChatMessage m)
				{
					listeners.getProxy().onKindChanged(m, getMessageKind(m));
				}

				@Override
				public final
				void onItemRemoved(ChatMessage m)
				{
					listeners.getProxy().onKindChanged(m, getMessageKind(m));
				}

				@Override
				public final
				void onItemChanged(ChatMessage m)
				{

				}
			});
		}
	}

	/**
	 * A chat screen opened the chat with the contact: all of it counts as read.
	 */
	public final
	void onChatOpened(UiContact contact)
	{
		// The recent is queued for sending only if RecentsController.markRead reports a change; a
		// contact with no recent is ignored.
		readStates.markRead(contact);
	}

	private
	void ChatStateManager_Init(Context context)
	{
		a_2.Az();
		context_ = context;
	}
}
