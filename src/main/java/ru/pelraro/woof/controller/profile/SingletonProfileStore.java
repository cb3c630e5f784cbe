/*
 * Process-wide ProfileStore on the application context, using SingletonPreferenceStore for
 * settings and WimController for the protocol. afterInject_ finishes both and then loads the saved
 * profile: the PROFILE preference is parsed as JSON with Gson, and an empty value leaves the
 * profile null. Listener notifications are moved to the main thread, and addListener calls a_2.Az
 * before subscribing.
 */
package ru.pelraro.woof.controller.profile;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.concurrent.Callable;

import org.androidannotations.api.a_2;
import org.androidannotations.api.f;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.event.listener.Subscription;
import ru.pelraro.woof.controller.proto.WimController;
import ru.pelraro.woof.controller.storage.PreferenceStore;
import ru.pelraro.woof.controller.storage.SingletonPreferenceStore;

public final class SingletonProfileStore extends ProfileStore {

	private static SingletonProfileStore instance;
	private boolean waitingForAfterInject_ = true;

	/**
	 * Used when notifyListeners is called off the main thread.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	private Context context_;

	private SingletonProfileStore(Context context) {
		a_2.Az();
		this.context_ = context;
	}

	public static SingletonProfileStore getInstance(final Context context) {
		SingletonProfileStore store;
		// With a_2.Ay() true, the store is created and loaded on the caller's thread.
		if (a_2.Ay()) {
			store = createInstance(context);
			store.afterInject_();
		} else {
			synchronized (SingletonProfileStore.class) {
				if (instance != null) {
					return instance;
				}
			}
			store = f.e(new Callable<SingletonProfileStore>() {
				@Override
				public SingletonProfileStore call() {
					SingletonProfileStore created = SingletonProfileStore.createInstance(context);
					created.afterInject_();
					return created;
				}
			});
		}
		return store;
	}

	public static SingletonProfileStore createInstance(final Context context) {
		SingletonProfileStore result;
		if (instance != null) {
			result = instance;
		} else {
			OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
			synchronized (SingletonProfileStore.class) {
    if (instance != null) {
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        return instance;
    }
				SingletonProfileStore store = new SingletonProfileStore(context.getApplicationContext());
				instance = store;
				// settings comes from getInstance; afterInject_ later clears its waiting flag
				// directly.
				store.settings = SingletonPreferenceStore.getInstance(store.context_);
				store.protocol = WimController.createInstance(store.context_);
			}
			OnViewChangedNotifier.replaceNotifier(previousNotifier);
			result = instance;
		}
		return result;
	}

	public final void afterInject_() {
		if (waitingForAfterInject_) {
			waitingForAfterInject_ = false;
			SingletonPreferenceStore preferenceStore = (SingletonPreferenceStore) this.settings;
			// The preference store is marked finished only by clearing its flag; no method is
			// called on it.
			if (preferenceStore.waitingForAfterInject_) {
				preferenceStore.waitingForAfterInject_ = false;
			}
			((WimController) protocol).afterInject_();
			PreferenceStore settings = this.settings;
			// The empty default means a missing key and an empty stored value both give a null
			// profile.
			String rawProfile = settings.preferences.getString("PROFILE", "");
	        Profile profile = !TextUtils.isEmpty(rawProfile) ? settings.gson.fromJson(rawProfile, Profile.class) : null;
	        // Calling super.updateProfile instead of saveProfile means loading neither rewrites
	        // the preference nor notifies listeners; with no earlier profile, isChanged is true,
	        // so credentials are pushed if the protocol has a network and credentials.
	        super.updateProfile(profile);
		}
	}

	@Override
	public final void notifyListeners(final Profile profile) {
	    // On the main thread, listeners run before saveProfile returns; from any other thread,
	    // they run later through the handler, after the preference write.
	    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
	        super.notifyListeners(profile);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    SingletonProfileStore.super.notifyListeners(profile);
                }
            });
        }
	}

    @Override
    public final Subscription addListener(ProfileStore.ProfileListener listener) {
        a_2.Az();
        return super.addListener(listener);
    }
}
