/*
 * Callable that creates a MainThreadNavigator for the stored context and runs its afterInject_
 * before returning it, so the caller gets a fully wired navigator.
 */
package ru.pelraro.woof.chat;

import android.content.Context;

import java.util.concurrent.Callable;

final
class MainThreadNavigatorCallable
		implements Callable
{
	final Context
			context;

	MainThreadNavigatorCallable(Context context)
	{
		this.context = context;
	}

	@Override
	public
	Object call()
	{
		final MainThreadNavigator mainThreadNavigator = MainThreadNavigator.create(context);
		mainThreadNavigator.afterInject_();
		return mainThreadNavigator;
	}
}
