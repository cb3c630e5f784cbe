/*
 * Handle returned by subscribe; unregister detaches that one listener.
 */
package ru.pelraro.event.listener;

public interface Subscription {
    public void unregister();
}
