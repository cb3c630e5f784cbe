/*
 * Process-wide TelepushStarter on the application context, using WimController as the protocol,
 * DownloadQueue as the network monitor and the shared SingletonProfileStore. getInstance only
 * creates and wires the instance; afterInject_ must run before any triggers are attached. Each of
 * the three subscribed listeners calls startTelepush.
 */
package ru.pelraro.woof.controller.profile;

import android.content.Context;

import org.androidannotations.api.a_2;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.woof.controller.network.DownloadQueue;
import ru.pelraro.woof.controller.proto.WimController;

/**
 * Process-wide starter; afterInject_ finishes its dependencies and subscribes it to them.
 */
public final class SingletonTelepushStarter extends TelepushStarter {

	private static SingletonTelepushStarter instance;
	public boolean waitingForAfterInject_ = true;

	private Context context_;

	private SingletonTelepushStarter(Context context) {
		a_2.Az();
		this.context_ = context;
	}

	public static SingletonTelepushStarter getInstance(final Context context) {
		SingletonTelepushStarter result;
		if (instance != null) {
			result = instance;
		} else {
			// The notifier is cleared during construction and put back on both exit paths.
			OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
			synchronized (SingletonTelepushStarter.class) {
    if (instance != null) {
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        return instance;
    }
				SingletonTelepushStarter starter = new SingletonTelepushStarter(context.getApplicationContext());
				instance = starter;
				starter.protocol = WimController.createInstance(starter.context_);
				starter.networkMonitor = DownloadQueue.getInstance(starter.context_);
				starter.profileStore = SingletonProfileStore.createInstance(starter.context_);
				// The application context, which startTelepush uses to start the fetch service.
				starter.context = starter.context_;
			}
			OnViewChangedNotifier.replaceNotifier(previousNotifier);
			result = instance;
		}
		return result;
	}

	/**
	 * Runs once: the starter retries on every network change, session start and profile save.
	 */
	public final void afterInject_() {
		if (waitingForAfterInject_) {
			waitingForAfterInject_ = false;
			((WimController) protocol).afterInject_();
			((DownloadQueue) networkMonitor).afterInject_();
			((SingletonProfileStore) profileStore).afterInject_();
			// Added only after every dependency has been finished, so the profile store has
			// already loaded its saved profile by the time the listeners are attached.
			networkMonitor.addListener(new NetworkListener(this));
			protocol.addSessionListener(new SessionStartedListener(this));
			profileStore.addListener(new ProfileChangeListener(this));
		}
	}

}
