/*
 * Wraps a source so it can be shown or hidden. While it is hidden, getItemCount reports 0 and
 * delegate events are swallowed. show and hide send one onInvalidated, and only when the delegate
 * has items, since otherwise the count does not change. Observers subscribe to this class's own
 * list, and the relay from the delegate exists only while attached.
 */
package ru.pelraro.woof.adapter;

import ru.pelraro.event.listener.Broadcaster;
import ru.pelraro.event.listener.ListenerList;
import ru.pelraro.event.listener.Subscription;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class EmptyViewHolder<Item> extends DelegatingDataSource<Item> {

	public EmptyViewHolder(DataSource<Item> delegate) {
		super(delegate);
	}

	private final Broadcaster<DataSourceObserver<? super Item>> observers = new ListenerList(DataSourceObserver.class);

	private boolean visible = true;

	public final void show() {
		if (!visible) {
			visible = true;
			// For example, hiding a delegate with 3 items changes the count from 3 to 0, so
			// observers are told; with 0 items no event is sent.
			if (getDelegate().getItemCount() > 0) {
				observers.getProxy().onInvalidated();
			}
		}
	}

	public final void hide() {
		if (visible) {
			visible = false;
			if (getDelegate().getItemCount() > 0) {
				observers.getProxy().onInvalidated();
			}
		}
	}

	@Override
	public final int getItemCount() {
		return visible ? super.getItemCount() : 0;
	}

	private Subscription registration;

	@Override
	protected void onAttached() {
		super.onAttached();
		// Relays the delegate's events to this source's subscribers, but only while attached and shown.
		registration = super.subscribe(whileVisible(observers.getProxy()));
	}

	@SuppressWarnings("unchecked")
	private DataSourceObserver<Item> whileVisible(final DataSourceObserver<? super Item> target) {
		return (DataSourceObserver<Item>) Proxy.newProxyInstance(DataSourceObserver.class.getClassLoader(),
				new Class<?>[] { DataSourceObserver.class }, new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						if (!visible && method.getDeclaringClass() != Object.class) {
							return null;
						}
						try {
							return method.invoke(target, args);
						} catch (InvocationTargetException e) {
							// Unwraps the reflective wrapper so the target's own exception
							// propagates.
							throw e.getCause();
						}
					}
				});
	}

	@Override
	protected void onDetached() {
		super.onDetached();
		registration.unregister();
	}

	@Override
	public final Subscription subscribe(DataSourceObserver<? super Item> observer) {
		return observers.subscribe(observer);
	}

}
