package ru.pelraro.woof.controller.registration;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Process-wide navigator, bound to the application context.
 */
public final class RegistrationNavigatorImpl extends RegistrationNavigator {
    private static RegistrationNavigatorImpl instance;
    private Context context_;

    private RegistrationNavigatorImpl(Context context) {
        org.androidannotations.api.a_2.Az();
        this.context_ = context;
    }

    public static RegistrationNavigatorImpl getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
        synchronized (RegistrationNavigatorImpl.class) {
            if (RegistrationNavigatorImpl.instance != null) {
                OnViewChangedNotifier.replaceNotifier(previousNotifier);
                return RegistrationNavigatorImpl.instance;
            }
            instance = new RegistrationNavigatorImpl(context.getApplicationContext());
        }
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        return instance;
    }

    public void afterInject_() {
    }
}
