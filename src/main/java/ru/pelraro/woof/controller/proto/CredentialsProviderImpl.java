/*
 * Lazily builds the one credentials provider used by CredentialsProviderBackground, gives it the
 * app client info and the network controller, and moves every credentials request onto the
 * "NETWORK" queue of a_2. Construction follows the same locked, notifier-swapping pattern as the
 * background sender.
 */
package ru.pelraro.woof.controller.proto;

import android.content.Context;

import java.util.concurrent.Callable;

import org.androidannotations.api.a_2;
import org.androidannotations.api.a_2.b_2;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.woof.controller.client.AppClientInfo;

/** Инициализация данных для запросов. */

public final class CredentialsProviderImpl extends RobustoCredentialsProvider {

	private static CredentialsProviderImpl instance;

	private Context context_;

	private CredentialsProviderImpl(Context context) {
		super();

		a_2.Az();

		context_ = context;
	}

	public static CredentialsProviderImpl getInstance(Context context) {
		if (instance != null) {
			return instance;
		}

		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
		synchronized (CredentialsProviderImpl.class) {
    // Second check inside the lock; this early return has to restore the notifier as well.
    if (CredentialsProviderImpl.instance != null) {
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        return CredentialsProviderImpl.instance;
    }

			// Application context only, since the instance outlives any caller.
			CredentialsProviderImpl instance = new CredentialsProviderImpl(context.getApplicationContext());
			CredentialsProviderImpl.instance = instance;
			instance.init_();
		}
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
		return instance;
	}

	boolean waitingForAfterInject_ = true;

	/**
	 * Sets the appInfo and api fields inherited from RobustoCredentialsProvider; runs once, inside
	 * the lock.
	 */
	private void init_() {

		appInfo = AppClientInfo.getInstance(context_);
		api = WimController.createInstance(context_);
	}

	/**
	 * Returns without waiting; the inherited requestCredentials runs later from the queued
	 * Callable rather than on the caller's thread.
	 */
	@Override
	public final void requestCredentials(final RobustoCredentialsProvider.CredentialsListener listener) {
		// выполняется в фоновой очереди "NETWORK"
		a_2.a(new b_2(new Callable<Object>() {

			@Override
			public Object call() throws Exception {
				CredentialsProviderImpl.super.requestCredentials(listener);
				return null;
			}
		}, "", 0, "", "NETWORK", true));
	}

}
