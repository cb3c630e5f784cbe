/*
 * Keeps subscribers in a doubly linked list between two sentinel nodes, head and tail, and
 * broadcasts to them through a dynamic proxy of the listener interface. subscribe appends a node
 * and returns a Handle whose unregister unlinks that node. getProxy builds a proxy once, and every
 * call on it goes to dispatch, which walks the list and invokes the same method on each live
 * subscriber. Unlinking clears a node's value but keeps its own prev and next, so a walk standing
 * on a removed node can step back to a live one and go on.
 */
package ru.pelraro.event.listener;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Simple implementation of {@link Listenable} interface that
 * detects duplicated unsubscriptions and calls subscribers
 * in the order of subscription. Not thread-safe.
 *
 * @param <E> types of callbacks
 */
public class ListenerList<E> implements Broadcaster<E> {

    protected static final class Node<E> {

        Node() {
        }

        Node(E value) {
            // Null is rejected because a null value is what marks a node as unlinked to dispatch
            // and next.
            if (value == null) throw new NullPointerException();
            this.value = value;
        }

        public final void link(Node<E> prev, Node<E> next) {
            this.prev = prev;
            this.next = next;
        }

        Node<E> prev;
        Node<E> next;
        E       value;
    }

    private final class Handle implements Subscription {
        private Node<E> node;

        public Handle(Node<E> node) {
            this.node = node;
        }

        @Override
        public final void unregister() {
            // Clearing node below is what lets a second unregister throw here instead of unlinking
            // the node twice.
            if (node == null) throw new IllegalStateException("Already unregistered");
            unlink(node);
            node = null;
        }
    }

    private final class ProxyHandler implements InvocationHandler {
        @Override
        public final Object invoke(Object proxy, Method method, Object[] args)
                throws IllegalAccessException, InvocationTargetException {
            dispatch(method, args);
            // The handler returns null, which the proxy cannot turn into a primitive result, so
            // only void listener methods are meant to be called through the proxy.
            return null;
        }
    }

    private final Node<E>          head  = new Node<E>();
    private final Node<E>          tail  = new Node<E>();
    private final Class<E>         type;

    private       E                proxy;

    public ListenerList(Class<E> type) {
        head.link(null, tail);
        tail.link(head, null);
        this.type = type;
    }

    @Override
    public final Subscription subscribe(E listener) {
        Node<E> node = new Node<E>(listener);
        append(node);
        return new Handle(node);
    }

    @SuppressWarnings("unchecked")
    @Override
    public final E getProxy() {
        if (proxy == null) {
            // Built on first use and cached; Proxy only implements interfaces, so E must be an
            // interface type.
            proxy = (E) Proxy.newProxyInstance(
                    type.getClassLoader(), new Class[] { type }, new ProxyHandler()
            );
        }
        return proxy;
    }

    protected final void dispatch(Method method, Object[] args) throws IllegalAccessException, InvocationTargetException {
        // The listener type may be package-private in another package, which reflection refuses
        // unless told otherwise.
        method.setAccessible(true);
        // Subscribers appended during a walk go in before tail, so the same walk reaches them.
        for (Node<E> node = first(); node != tail; node = next(node)) {
            E value = node.value;
            // An exception from a subscriber comes out wrapped in InvocationTargetException and
            // ends the walk, so later subscribers miss that event.
            if (value != null) method.invoke(value, args);
        }
    }

    protected void append(Node<E> node) {
        // The current last node is pointed at the new node before tail.prev is moved to it;
        // reversing these steps would lose the old last node.
        tail.prev.next = node;
        node.link(tail.prev, tail);
        tail.prev = node;
    }

    protected void unlink(Node<E> node) {
        node.prev.next = node.next;
        node.next.prev = node.prev;
        // The removed node keeps its own prev and next so that a walk in progress can find its way
        // back; the null value is the removal mark.
        node.value = null;
    }

    protected Node<E> first() {
        return head.next;
    }

    protected Node<E> next(Node<E> node) {
        // a node unlinked meanwhile: step back to a live one before moving on
        while (node.value == null) {
            // Example: with head, A, B, tail and a walk standing on B, remove B and then A. B.prev
            // is A, whose value is null, so the walk steps on to head and stops there, since
            // head's own value is also null; head.next is now tail, which ends the walk.
            node = node.prev;
            if (node == head) break;
        }
        return node.next;
    }
}
