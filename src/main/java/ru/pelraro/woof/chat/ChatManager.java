/*
 * Builds and holds one shared MessageSender for the app and wires its collaborators. It routes
 * message writes and acknowledgements through the "DAO" path of a_2 instead of running them
 * directly on the caller's thread. getInstance or buildInstance creates the instance. afterInject_
 * must then run once to finish each dependency and register the connectivity and acknowledgement
 * listeners.
 */
package ru.pelraro.woof.chat;

import android.content.Context;

import org.androidannotations.api.a_2;
import org.androidannotations.api.a_2.b_2;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.f;

import java.util.concurrent.Callable;

import ru.pelraro.util.concurrency.ThreadPool_;
import ru.pelraro.woof.chat.message.ChatMessage;
import ru.pelraro.woof.controller.contacts.NameFormatters;
import ru.pelraro.woof.controller.network.DownloadQueue;
import ru.pelraro.woof.controller.proto.FilesPublisher;
import ru.pelraro.woof.controller.proto.ProtoClient;
import ru.pelraro.woof.controller.proto.WimController;
import ru.pelraro.woof.controller.recents.RecentsDao;

public final class ChatManager
		extends MessageSender
{
	private static ChatManager
			instance;
	private Context
			context_;
	private boolean
			waitingForAfterInject_ = true;

	private
	ChatManager(Context context)
	{
		ChatManager_Init(context);
	}

	public static
	ChatManager getInstance(final Context context)
	{
		// When a_2.Ay() is true, every call goes through buildInstance and then afterInject_.
		// After the first call, buildInstance returns the stored instance and the afterInject_
		// flag makes the repeat a no-op.
		if (a_2.Ay())
		{
			ChatManager instance_ = buildInstance(context);
			instance_.afterInject_();
			return instance_;
		}
		synchronized (ChatManager.class)
		{
			// Once the instance exists it is returned as it is, without calling afterInject_
			// again.
			if (instance != null)
			{
				return instance;
			}
		}
		// Otherwise the first creation goes through a Callable passed to f.e. The Callable both
		// builds and injects, and its result is cast back to ChatManager.
		return (ChatManager) f.e(new Callable<Object>()
		{
			@Override
			public Object
			call()
			        throws Exception
			{
				ChatManager instance_ = buildInstance(context);
				instance_.afterInject_();
				return instance_;
			}
		});
	}

	public static
	ChatManager buildInstance(Context context)
	{
		if (instance != null)
		{
			return instance;
		}
		else
		{
			// The current notifier is swapped for null and put back after the synchronized block,
			// so the dependencies are created with no notifier in place.
			OnViewChangedNotifier rootScope = OnViewChangedNotifier.replaceNotifier((OnViewChangedNotifier) null);
			synchronized (ChatManager.class)
			{
				// The application context is stored instead of the caller's, so the long-lived
				// singleton never holds an Activity or another short-lived context. The static
				// field is assigned before the dependencies below, which are all created from its
				// context_.
				instance = new ChatManager(context.getApplicationContext());
				instance.chatIdResolver = NameFormatters.createInstance_(instance.context_);
				instance.connectionMonitor = DownloadQueue.getInstance(instance.context_);
				instance.recentsController = RecentsDao.getInstance(instance.context_);
				instance.chatManager = ChatNotifier.getInstanceUninjected(instance.context_);
				instance.protoConnection = WimController.createInstance(instance.context_);
				instance.chatStorage = ChatHistoryService.createInstance(instance.context_);
				instance.typeMapper = FilesPublisher.getInstance(instance.context_);
				// ThreadPool_ is created without its after-inject step; afterInject_ below runs
				// that step together with the other dependencies.
				instance.threadPool = ThreadPool_.getInstanceWithoutAfterInject_(instance.context_);
			}
			OnViewChangedNotifier.replaceNotifier(rootScope);
			return instance;
		}
	}

	public
	void afterInject_()
	{
		// The flag makes this block run once per instance. Every dependency finishes its own
		// injection before any listener is registered on it.
		if (waitingForAfterInject_)
		{
			waitingForAfterInject_ = false;
			((NameFormatters) chatIdResolver).afterInject_();
			((DownloadQueue) connectionMonitor).afterInject_();
			((RecentsDao) recentsController).afterInject_();
			((ChatNotifier) chatManager).afterInject_();
			((WimController) protoConnection).afterInject_();
			((ChatHistoryService) chatStorage).afterInject_();
			((ThreadPool_) threadPool).afterInject_();
			afterSetContentView_();
		}
	}

	private
	void afterSetContentView_()
	{
		// Connectivity changes from the DownloadQueue now reach this sender through
		// MessageSenderConnectivityListener.
		connectionMonitor.addListener(new MessageSenderConnectivityListener(this));
		// Send acknowledgements (imState events) reach onMessageAcked.
		protoConnection.imEventListeners.subscribe(new MessageSenderAckListener(this));
	}

	private
	void ChatManager_Init(Context context)
	{
		a_2.Az();
		context_ = context;
	}


	@Override
	public final
	void addMessage(final ChatMessage message)
	{
		// If a_2.ai("", "DAO") is true, the superclass method runs here on this thread. Otherwise
		// the same call is wrapped in a Callable, passed to a_2.a inside a b_2 with "DAO" as its
		// name argument, and this method returns without waiting on it.
		if (a_2.ai("", "DAO"))
		{
			super.addMessage(message);
		}
		else
		{
			a_2.a(new b_2(new Callable<Object>()
			{
				@SuppressWarnings("unchecked")
				@Override
				public
				Object call()
				        throws Exception
				{
					ChatManager.super.addMessage(message);
					return null;
				}
			}
					, "", 0, "", "DAO", true));
		}
	}

	/**
	 * Same executor rule as addMessage for the write and queueing of a message to send: send is
	 * called on the UI thread (the chat's text and sticker listeners), and the message store may be
	 * written only on the "DAO" executor.
	 */
	@Override
	final
	void persist(final ChatMessage message)
	{
		if (a_2.ai("", "DAO"))
		{
			super.persist(message);
		}
		else
		{
			a_2.a(new b_2(new Callable<Object>()
			{
				@Override
				public
				Object call()
				        throws Exception
				{
					ChatManager.super.persist(message);
					return null;
				}
			}
					, "", 0, "", "DAO", true));
		}
	}

	@Override
	public final
	void onMessageAcked(final HistoryRequest request)
	{
		// Follows the same branch as addMessage and persist, so a message's write and its
		// acknowledgement both go through the "DAO" path.
		if (a_2.ai("", "DAO"))
		{
			super.onMessageAcked(request);
		}
		else
		{
			a_2.a(new b_2(new Callable<Object>()
			{
				@SuppressWarnings("unchecked")
				@Override
				public
				Object call()
				        throws Exception
				{
					ChatManager.super.onMessageAcked(request);
					return null;
				}
			}
					, "", 0, "", "DAO", true));
		}
	}
}
