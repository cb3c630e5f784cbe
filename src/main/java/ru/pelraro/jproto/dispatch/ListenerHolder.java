/*
 * Wraps the DispatchListener that Dispatcher reads directly from the package-private field.
 */
package ru.pelraro.jproto.dispatch;

public abstract class ListenerHolder {
    final DispatchListener listener;

    public ListenerHolder(DispatchListener listener) {
        this.listener = listener;
    }
}
