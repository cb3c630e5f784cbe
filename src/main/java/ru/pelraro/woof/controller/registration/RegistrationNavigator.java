package ru.pelraro.woof.controller.registration;

import ru.pelraro.event.listener.Broadcaster;
import ru.pelraro.event.listener.ListenerList;
import ru.pelraro.event.listener.Subscription;

/**
 * Tells the login flow's listeners where the user is: a verification resumed, the account signed
 * in, or signed out.
 */
public class RegistrationNavigator {
    private final Broadcaster<AuthFlowListener> listeners = new ListenerList<>(AuthFlowListener.class);

    public Subscription addListener(AuthFlowListener listener) {
        return listeners.subscribe(listener);
    }

    /** A saved verification is under way again; only the listener that subscribed hears it. */
    public void resumeVerification(AuthFlowListener listener) {
        listener.onLoginStarted();
    }

    public void onRegistrationCompleted() {
        listeners.getProxy().onLoginCompleted();
    }

    public void logout() {
        listeners.getProxy().onLogout();
    }
}
