package ru.pelraro.event.listener;

/**
 * A source of events delivered to subscribed listeners of type E.
 */
public interface Listenable<E> {
    /**
     * Adds {@code E}-implementation to receive events
     *
     * @param listener - the callbacks implementation that must not be null
     * @return new listener Subscription
     */
    public Subscription subscribe(E listener);
}
