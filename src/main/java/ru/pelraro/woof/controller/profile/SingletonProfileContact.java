/*
 * Process-wide ProfileContact on the application context, wired to AvatarLoaders and the shared
 * SingletonProfileStore. Creation follows the same lock-and-recheck pattern as the other
 * singletons here. afterInject_ finishes both dependencies, records the current avatar expression
 * and subscribes a ProfileContactListener, so a changed avatar refreshes the contact.
 */
package ru.pelraro.woof.controller.profile;

import android.content.Context;

import java.util.concurrent.Callable;

import org.androidannotations.api.a_2;
import org.androidannotations.api.f;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.woof.avatar.AvatarLoaders;

public final class SingletonProfileContact extends ProfileContact {

	private static SingletonProfileContact instance;
	/**
	 * Makes afterInject_ one-shot, so it subscribes at most one ProfileContactListener per
	 * instance.
	 */
	private boolean waitingForAfterInject_ = true;

	private Context context_;

	private SingletonProfileContact(Context context) {
		a_2.Az();
		this.context_ = context;
	}

	public static SingletonProfileContact getInstance(final Context context) {
		SingletonProfileContact contact;
		// With a_2.Ay() true, creation and afterInject_ run on the caller's thread.
		if (a_2.Ay()) {
			contact = createInstance(context);
			contact.afterInject_();
		} else {
			synchronized (SingletonProfileContact.class) {
				if (instance != null) {
					return instance;
				}
			}
			contact = f.e(new Callable<SingletonProfileContact>() {
				@Override
				public SingletonProfileContact call() {
					SingletonProfileContact created = SingletonProfileContact.createInstance(context);
					created.afterInject_();
					return created;
				}
			});
		}
		return contact;
	}

	/**
	 * The first check is outside the lock, so racing callers can all reach the lock, where the
	 * re-check lets only the first build an instance.
	 */
	public static SingletonProfileContact createInstance(final Context context) {
		SingletonProfileContact result;
		if (instance != null) {
			result = instance;
		} else {
			// The notifier is cleared while the instance is built and put back on both exit paths.
			OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
			synchronized (SingletonProfileContact.class) {
    if (instance != null) {
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        return instance;
    }
				SingletonProfileContact contact = new SingletonProfileContact(context.getApplicationContext());
				instance = contact;
				contact.avatarLoader = AvatarLoaders.getInstance(contact.context_);
				// createInstance does not finish the store; afterInject_ below does that.
				contact.profileStore = SingletonProfileStore.createInstance(contact.context_);
			}
			OnViewChangedNotifier.replaceNotifier(previousNotifier);
			result = instance;
		}
		return result;
	}

	public final void afterInject_() {
	    if (waitingForAfterInject_) {
	        waitingForAfterInject_ = false;
	        ((AvatarLoaders)avatarLoader).afterInject_();
	        ((SingletonProfileStore)profileStore).afterInject_();
	        // Must follow the store's afterInject_, which loads the saved profile; before that,
	        // getSortKey would see no profile and return an empty string.
	        lastAvatarExpression = getSortKey();
	        // Subscribed after the starting expression is recorded, so the first change is
	        // compared against the loaded profile's expression.
	        profileStore.addListener(new ProfileContactListener(this));
	    }
	}
}
