/*
 * Callback for a finished request; for fetch responses its result decides whether the events reach
 * the listener.
 */
package ru.pelraro.jproto.dispatch;

public interface ResponseHandler< A extends Request > {
    boolean handle(A request);
}
