/*
 * A singleton that fills the RegistrationDependencies fields with the navigator, protocol client,
 * profile store and application context. getInstance builds it once under the class lock. Deferred
 * setup of those collaborators happens in RegistrationController2.afterInject_, which checks and
 * clears waitingForAfterInject_.
 */
package ru.pelraro.woof.controller.registration;

import org.androidannotations.api.view.OnViewChangedNotifier;

import android.content.Context;

import ru.pelraro.woof.controller.profile.SingletonProfileStore;
import ru.pelraro.woof.controller.proto.WimController;

public final class RegistrationContactsSync extends RegistrationDependencies {
    private static RegistrationContactsSync sInstance;

    boolean waitingForAfterInject_ = true;

    private Context context_;

    private RegistrationContactsSync(Context context_) {
        org.androidannotations.api.a_2.Az();
        this.context_ = context_;
    }

    public static RegistrationContactsSync getInstance(Context context) {
        if (sInstance != null) {
            return sInstance;
        }
        OnViewChangedNotifier previousScope = OnViewChangedNotifier.replaceNotifier(null);
        synchronized (RegistrationContactsSync.class) {
            context = context.getApplicationContext();
            sInstance = new RegistrationContactsSync(context);
            sInstance.contactsController = RegistrationNavigatorImpl.getInstance(sInstance.context_);
            sInstance.protocolController = WimController.createInstance(sInstance.context_);
            sInstance.profileController = SingletonProfileStore.createInstance(sInstance.context_);
            // The inherited context field gets the same application context as context_.
            sInstance.context = sInstance.context_;
        }
        OnViewChangedNotifier.replaceNotifier(previousScope);
        return sInstance;
    }
}
