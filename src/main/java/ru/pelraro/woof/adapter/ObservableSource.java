/*
 * Base data source that holds its observers and a reference count of attachments. Subclasses
 * report changes by calling methods on getObserver, the broadcaster's proxy for all subscribers.
 * onAttached runs only when the count goes from 0 to 1, and onDetached only when it returns to 0,
 * so attach and detach calls must be paired.
 */
package ru.pelraro.woof.adapter;

import android.support.annotation.NonNull;

import ru.pelraro.event.listener.Broadcaster;
import ru.pelraro.event.listener.ListenerList;
import ru.pelraro.event.listener.Subscription;

public abstract class ObservableSource<Item> implements DataSource<Item> {
    private final Broadcaster<DataSourceObserver> observers = new ListenerList<>(DataSourceObserver.class);

    @NonNull
    @Override
    public final Subscription subscribe(@NonNull DataSourceObserver<? super Item> observer) {
        return observers.subscribe(observer);
    }

    protected final DataSourceObserver<? super Item> getObserver() {
        //noinspection unchecked,RedundantCast
        return (DataSourceObserver<? super Item>)observers.getProxy();
    }

    private int attachCount = 0;

    @Override
    public final void attach() {
        if (attachCount++ == 0) onAttached();
    }

    @Override
    public final void detach() {
        if (--attachCount == 0) onDetached();
    }

    protected void onAttached() {
    }

    protected void onDetached() {
    }
}
