package ru.pelraro.event.listener;

/**
 * <p>Listenable interface to register/unregister
 * hook to receive events of type {@code E}</p>
 * 
 * <p>Proxy is an implementation of {@code E}-type publisher: call its methods
 * to run same methods of all subscribers.</p>
 * 
 * @see Listenable
 */
public interface Broadcaster<E> extends Listenable<E> {
	/**
	 * @return object to publish events to all the subscribers
	 */
	public E getProxy();
}
