/*
 * A singleton RegistrationBase that builds its collaborators and then runs their deferred setup
 * once. buildInstance creates the instance from the application context, with a preferences-backed
 * persistent state and the settings, contacts-sync, profile-store and navigator objects from their
 * own factory methods. afterInject_ sets up the settings controller and the contacts-sync object
 * if their flags show them still waiting, registers two navigator listeners for the settings, and
 * then sets up its own profile store and navigator. getInstance pairs the two calls, either inline
 * or inside a Callable passed to the helper.
 */
package ru.pelraro.woof.controller.registration;

import org.androidannotations.api.view.OnViewChangedNotifier;

import android.content.Context;

import ru.pelraro.woof.controller.profile.SingletonProfileStore;
import ru.pelraro.woof.controller.proto.WimController;

public final class RegistrationController2 extends RegistrationBase {
    private static RegistrationController2 sInstance;

    /**
     * Keeps repeated getInstance calls from repeating the setup or adding the navigator listeners
     * again.
     */
    private boolean waitingForAfterInject_ = true;

    private Context context_;

    private RegistrationController2(Context context_) {
        org.androidannotations.api.a_2.Az();
        this.context_ = context_;
    }

    public static RegistrationController2 getInstance(Context context) {
        RegistrationController2 instance;
        if (org.androidannotations.api.a_2.Ay()) {
            instance = buildInstance(context);
            instance.afterInject_();
        } else {
            synchronized (RegistrationController2.class) {
                if (sInstance != null) {
                    return sInstance;
                }
            }
            instance = org.androidannotations.api.f.e(() -> {
                RegistrationController2 created = buildInstance(context);
                created.afterInject_();
                return created;
            });
        }
        return instance;
    }

    public static RegistrationController2 buildInstance(Context context) {
        // Returns the existing instance before the notifier swap and the lock.
        if (sInstance != null) {
            return sInstance;
        }
        OnViewChangedNotifier previousScope = OnViewChangedNotifier.replaceNotifier(null);
        synchronized (RegistrationController2.class) {
            context = context.getApplicationContext();
            sInstance = new RegistrationController2(context);
            // Only the persistent state is constructed directly; the other fields come from their
            // classes' factory methods.
            sInstance.persistentState = new RegistrationPersistentState(sInstance.context_);
            sInstance.registrationSettings = MainThreadRegistrationController.getInstance(sInstance.context_);
            sInstance.registrationDependencies = RegistrationContactsSync.getInstance(sInstance.context_);
            sInstance.profileController = SingletonProfileStore.createInstance(sInstance.context_);
            sInstance.contactsController = RegistrationNavigatorImpl.getInstance(sInstance.context_);
        }
        OnViewChangedNotifier.replaceNotifier(previousScope);
        return sInstance;
    }

    public final void afterInject_() {
        if (waitingForAfterInject_) {
            waitingForAfterInject_ = false;
            MainThreadRegistrationController settings = (MainThreadRegistrationController) registrationSettings;
            // The settings controller's own flag is checked and cleared here, so its setup and
            // listener registration run only once across calls.
            if (settings.waitingForAfterInject_) {
                settings.waitingForAfterInject_ = false;
                ((WimController) settings.protoClient).afterInject_();
                ((RegistrationNavigatorImpl) settings.navigator).afterInject_();
                ((SingletonProfileStore) settings.profileManager).afterInject_();
                ((ResourceVerificationManager) settings.verificationManager).afterInject_();
                // Listeners are added after the navigator's setup above. The second listener is
                // the proxy of the settings controller's error-listener list.
                settings.navigator.addListener(new RegistrationControllerListener(settings));
                settings.navigator.addListener(settings.errorListeners.getProxy());
            }
            RegistrationContactsSync contactsSync = (RegistrationContactsSync) registrationDependencies;
            // Same one-time guard for the contacts-sync object, whose setup is limited to its
            // three collaborators.
            if (contactsSync.waitingForAfterInject_) {
                contactsSync.waitingForAfterInject_ = false;
                ((RegistrationNavigatorImpl) contactsSync.contactsController).afterInject_();
                ((WimController) contactsSync.protocolController).afterInject_();
                ((SingletonProfileStore) contactsSync.profileController).afterInject_();
            }
            ((SingletonProfileStore) profileController).afterInject_();
            ((RegistrationNavigatorImpl) contactsController).afterInject_();
        }
    }
}
