/*
 * Shared RecentsSyncer that overrides each queue operation to run on the "DAO" path of a_2, and
 * that resumes sending queued read states when connectivity changes. buildInstance wires the proto
 * client, a MainThreadNetworkMonitor and the recents DAO. afterInject_ finishes these once and
 * adds the connectivity listener. The overrides are virtual, so the calls RecentsSyncer makes on
 * itself also pass through these wrappers: enqueue, then startProcessing, then processNext, then
 * sendDlgState.
 */
package ru.pelraro.woof.chat;

import android.content.Context;

import org.androidannotations.api.a_2;
import org.androidannotations.api.a_2.b_2;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.f;

import java.util.concurrent.Callable;

import ru.pelraro.woof.chat.message.ChatMessage;
import ru.pelraro.woof.controller.proto.MainThreadNetworkMonitor;
import ru.pelraro.woof.controller.proto.NetworkMonitor;
import ru.pelraro.woof.controller.proto.WimController;
import ru.pelraro.woof.controller.recents.RecentsDao;
import ru.pelraro.woof.controller.recents.UiRecent;
import ru.pelraro.woof.dao.UiContact;

public final
class RecentsSyncManager
		extends RecentsSyncer
{
	private static RecentsSyncManager
			instance;
	private Context
			context_;
	private boolean
			waitingForAfterInject_ = true;

	private
	RecentsSyncManager(Context context)
	{
		RecentsSyncManager_Init(context);
	}

	public static
	RecentsSyncManager getInstance(final Context context)
	{
		// Same creation paths as ChatManager.getInstance: when a_2.Ay() is true, build and inject
		// every time; otherwise return the stored instance, or build it through f.e.
		if (a_2.Ay())
		{
			RecentsSyncManager instance_ = buildInstance(context);
			instance_.afterInject_();
			return instance_;
		}
		synchronized (RecentsSyncManager.class)
		{
			if (instance != null)
			{
				return instance;
			}
		}
		return (RecentsSyncManager) f.e(new Callable<Object>()
		{
			@Override
			public Object
			call()
			        throws Exception
			{
				RecentsSyncManager instance_ = buildInstance(context);
				instance_.afterInject_();
				return instance_;
			}
		});
	}

	public static
	RecentsSyncManager buildInstance(Context context)
	{
		if (instance != null)
		{
			return instance;
		}
		else
		{
			OnViewChangedNotifier rootScope = OnViewChangedNotifier.replaceNotifier((OnViewChangedNotifier) null);
			synchronized (RecentsSyncManager.class)
			{
				// The static field is set from the application context before the dependencies
				// below are created from its context_.
				instance = new RecentsSyncManager(context.getApplicationContext());
				instance.protoClient = WimController.createInstance(instance.context_);
				instance.connectionManager = MainThreadNetworkMonitor.getInstance(instance.context_);
				instance.recents = RecentsDao.getInstance(instance.context_);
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
			((WimController) protoClient).afterInject_();
			((MainThreadNetworkMonitor) connectionManager).afterInject_();
			((RecentsDao) recents).afterInject_();
			// The dependencies are finished before the connectivity listener is added, so the
			// first callback finds them ready.
			afterSetContentView_();
		}
	}

	private
	void afterSetContentView_()
	{
		// Any connectivity change calls processNext. That sends the head of the queue again only
		// while processing is still set, so an idle syncer ignores the change.
		connectionManager.addListener(new NetworkMonitor.ConnectivityListener()
		{
			@Override
			public
			void onConnectionChanged()
			{
				processNext();
			}
		});
	}

	private
	void RecentsSyncManager_Init(Context context)
	{
		a_2.Az();
		context_ = context;
	}

	@Override
	public final
	void sendDlgState(final UiRecent recent, final long state)
	{
		// There is no a_2.ai branch here: each send is wrapped in a Callable and passed to a_2.a.
		a_2.a(new b_2(new Callable<Object>()
		{
			@SuppressWarnings("unchecked")
			@Override
			public
			Object call()
			        throws Exception
			{
				RecentsSyncManager.super.sendDlgState(recent, state);
				return null;
			}
		}
				, "", 0, "", "", true));
	}

	@Override
	public final
	void startProcessing()
	{
		// Both a_2 calls run before the superclass step, with "DAO" passed to checkExecutor. This
		// method is reached from markRead, markEdited and restore after those calls have been
		// routed onto the "DAO" path.
		a_2.g();
		a_2.checkExecutor("DAO");
		super.startProcessing();
	}

	@Override
	public final
	void enqueue(UiRecent recent)
	{
		a_2.g();
		a_2.checkExecutor("DAO");
		super.enqueue(recent);
	}

	@Override
	public final
	void markRead(final ChatMessage message)
	{
		if (a_2.ai("", "DAO"))
		{
			super.markRead(message);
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
					RecentsSyncManager.super.markRead(message);
					return null;
				}
			}
					, "", 0, "", "DAO", true));
		}
	}

	@Override
	public final
	void markRead(final UiContact contact)
	{
		// Called from ChatStateManager.onChatOpened. When a_2.ai is false, the lookup and the read
		// mark are made on the "DAO" path instead of the caller's thread.
		if (a_2.ai("", "DAO"))
		{
			super.markRead(contact);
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
					RecentsSyncManager.super.markRead(contact);
					return null;
				}
			}
					, "", 0, "", "DAO", true));
		}
	}

	@Override
	public final
	void processNext()
	{
		// Entered from the connectivity listener and from the runnable in retryLater, whose
		// threads this class does not choose, so it is routed by a_2.ai as well.
		if (a_2.ai("", "DAO"))
		{
			super.processNext();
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
					RecentsSyncManager.super.processNext();
					return null;
				}
			}
					, "", 0, "", "DAO", true));
		}
	}

	@Override
	public final
	void restore()
	{
		// Queues every recent that RecentsController selects for recents.newState(), for example
		// after a restart, using the same "DAO" routing.
		if (a_2.ai("", "DAO"))
		{
			super.restore();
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
					RecentsSyncManager.super.restore();
					return null;
				}
			}
					, "", 0, "", "DAO", true));
		}
	}

	@Override
	public final
	void onStateAcknowledged(final UiRecent recents, final long state)
	{
		// Acknowledgements arrive from the RobustoCallback in sendDlgState and are routed back
		// onto the "DAO" path before the queue changes.
		if (a_2.ai("", "DAO"))
		{
			super.onStateAcknowledged(recents, state);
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
					RecentsSyncManager.super.onStateAcknowledged(recents, state);
					return null;
				}
			}
					, "", 0, "", "DAO", true));
		}
	}

	@Override
	public final
	void markEdited(final ChatMessage message)
	{
		if (a_2.ai("", "DAO"))
		{
			super.markEdited(message);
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
					RecentsSyncManager.super.markEdited(message);
					return null;
				}
			}
					, "", 0, "", "DAO", true));
		}
	}
}
