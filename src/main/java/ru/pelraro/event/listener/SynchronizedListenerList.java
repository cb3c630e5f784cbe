/*
 * Runs each list operation while holding the list's own lock, so appends, unlinks and each step of
 * a dispatch walk cannot interleave. The lock is released between steps and while listeners run,
 * so a walk can meet subscribers that were added or removed mid-way, which next already handles.
 */
package ru.pelraro.event.listener;

/**
 * The same as {@link ListenerList} but thread-safe.
 *
 * @param <E> types of callbacks
 */
public final class SynchronizedListenerList<E> extends ListenerList<E> {

    public SynchronizedListenerList(Class<E> type) {
        super(type);
    }

    @Override
    protected final synchronized void append(Node<E> node) {
        super.append(node);
    }

    @Override
    protected final synchronized void unlink(Node<E> node) {
        super.unlink(node);
    }

    @Override
    protected final synchronized Node<E> first() {
        return super.first();
    }

    @Override
    protected final synchronized Node<E> next(Node<E> node) {
        return super.next(node);
    }

}
