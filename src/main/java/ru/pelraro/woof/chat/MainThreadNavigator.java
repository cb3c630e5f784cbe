/*
 * MessageNavigator variant that loads messages on the "DAO" path of a_2 and applies the result on
 * the Android main thread. create wires the filter and the repository. afterInject_ must follow
 * before use, as MainThreadNavigatorCallable does.
 */
package ru.pelraro.woof.chat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.androidannotations.api.a_2;
import org.androidannotations.api.a_2.b_2;

import java.util.List;
import java.util.concurrent.Callable;

import ru.pelraro.woof.chat.message.ChatMessage;
import ru.pelraro.woof.controller.proto.InjectedMessageFilter;

public final
class MainThreadNavigator
		extends MessageNavigator
{
	private Handler
			handler;
	private Context
			context_;

	private
	MainThreadNavigator(Context context)
	{
		MainThreadNavigator_Init(context);
	}

	public static
	MainThreadNavigator create(Context context)
	{
		// Each call makes a new navigator; unlike the managers in this package, it is not a
		// singleton.
		MainThreadNavigator navigator = new MainThreadNavigator(context);
		navigator.expiryFilter = InjectedMessageFilter.createInstance(navigator.context_);
		navigator.messageRepository = AsyncChatDao.createInstance(navigator.context_);
		return navigator;
	}

	public
	void afterInject_()
	{
		((InjectedMessageFilter) expiryFilter).afterInject_();
		((AsyncChatDao) messageRepository).afterInject_();
	}

	private
	void MainThreadNavigator_Init(Context context)
	{
		a_2.Az();
		// The handler is bound to the main looper, so posted work runs on the main thread
		// whichever thread created the navigator.
		handler = new Handler(Looper.getMainLooper());
		context_ = context;
	}

	@Override
	public final
	void setMessages(final List<ChatMessage> messages, final ChatMessage current)
	{
		// The superclass call replaces the message list and calls notifyDataSetChanged, so posting
		// keeps both on the main thread. The list coming from reload on the "DAO" path is read
		// only when the runnable runs.
		handler.post(new Runnable()
		{
			@Override
			public
			void run()
			{
				MainThreadNavigator.super.setMessages(messages, current);
			}
		});
	}

	@Override
	public final
	void reload(final ChatMessage current)
	{
		// Same branch as ChatManager.addMessage: reload runs here if a_2.ai("", "DAO") is true,
		// otherwise it is wrapped and passed to a_2.a.
		if (a_2.ai("", "DAO"))
		{
			super.reload(current);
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
					MainThreadNavigator.super.reload(current);
					return null;
				}
			}
					, "", 0, "", "DAO", true));
		}
	}
}
