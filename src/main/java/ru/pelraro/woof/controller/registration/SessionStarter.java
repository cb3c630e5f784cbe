package ru.pelraro.woof.controller.registration;

import java.util.concurrent.Future;

import ru.pelraro.event.listener.Subscription;

/**
 * Keeps the one login request started with the verifier's token; cancel drops it.
 */
public class SessionStarter {
    Subscription subscription;

    public final boolean isRunning() {
        return subscription != null;
    }

    public final void cancel() {
        if (subscription != null) {
            subscription.unregister();
            subscription = null;
        }
    }

    /** Starts the login, handing its result to the callback given. */
    public interface RequestFactory {
        Future start(Object target);
    }

    /** Cancelling it cancels the request. */
    public static final class FutureSubscription implements Subscription {
        private final Future future;

        public FutureSubscription(Future future) {
            this.future = future;
        }

        @Override
        public void unregister() {
            future.cancel(true);
        }
    }
}
