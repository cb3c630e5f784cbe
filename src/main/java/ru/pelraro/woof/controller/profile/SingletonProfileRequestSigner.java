/*
 * Process-wide ProfileRequestSigner on the application context, taking its client name from
 * WimContextService and its profile from the shared SingletonProfileStore. Unlike the other
 * singletons here, getInstance only creates and wires the instance and never calls afterInject_; a
 * caller must do so, so that both dependencies are finished before signing.
 */
package ru.pelraro.woof.controller.profile;

import android.content.Context;

import org.androidannotations.api.a_2;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.woof.controller.proto.WimContextService;

public final class SingletonProfileRequestSigner extends ProfileRequestSigner {

	private static SingletonProfileRequestSigner instance;
	private boolean waitingForAfterInject_ = true;

	private Context context_;

	private SingletonProfileRequestSigner(Context context) {
		a_2.Az();
		this.context_ = context;
	}

	public static SingletonProfileRequestSigner getInstance(final Context context) {
		SingletonProfileRequestSigner result;
		if (instance != null) {
			result = instance;
		} else {
			// The notifier is cleared during construction and put back on every exit path.
			OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
			synchronized (SingletonProfileRequestSigner.class) {
    if (instance != null) {
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        return instance;
    }
				SingletonProfileRequestSigner signer = new SingletonProfileRequestSigner(context.getApplicationContext());
				instance = signer;
				signer.clientInfo = WimContextService.getInstance(signer.context_);
				// createInstance returns the store the other singletons share, so the signer reads
				// whatever profile that store last set.
				signer.profileStore = SingletonProfileStore.createInstance(signer.context_);
			}
			OnViewChangedNotifier.replaceNotifier(previousNotifier);
			result = instance;
		}
		return result;
	}

	public final void afterInject_() {
		if (waitingForAfterInject_) {
			// The cast needs clientInfo to be the WimContextService set in getInstance.
			waitingForAfterInject_ = false;
			((WimContextService)clientInfo).afterInject_();
			((SingletonProfileStore)profileStore).afterInject_();
		}
	}

}
