/*
 * Builds reflection proxies for callback interfaces. getDefault returns one cached do-nothing
 * proxy per interface; createWeak forwards to a weakly held target; register and wrapProxy forward
 * to a strongly held target until the returned CallbackRef is unregistered; the broadcast methods
 * repeat each call on many targets; createAsync passes each call to ReleaseUtils.runOnUiThread.
 * Whenever a call is not forwarded or its result is dropped, the proxy returns the return type's
 * default, null for void and objects.
 */
package ru.pelraro.woof.util;

import com.google.common.base.Defaults;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.LoadingCache;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicReference;

import ru.pelraro.event.listener.Subscription;
import ru.pelraro.ui.thread.ReleaseUtils;
import ru.pelraro.util.ErrorReporter;

public final class CallbackHolder {

    /**
     * Filled lazily by ProxyCacheLoader, and the same proxy is returned for a class from then on;
     * with no limits configured, entries are never evicted.
     */
    private static LoadingCache<Class<?>, Object> proxyCache = CacheBuilder.newBuilder().build(new ProxyCacheLoader());

    @SuppressWarnings("unchecked")
    public static <T> T getDefault(Class<T> clazz) {
        return (T) proxyCache.getUnchecked(clazz);
    }

    public static <T> T createWeak(Class<T> clazz, T target) {
        // When clazz was declared inside a method or constructor, the problem is reported, but the
        // proxy is still built and returned.
        if (clazz.getEnclosingMethod() != null || clazz.getEnclosingConstructor() != null) {
            ErrorReporter.report(new IllegalArgumentException("You will probably loose the " +
                    "reference on the provided interface, because there is no references" +
                    " on it. If you have references in some another place then class`s field, " +
                    "use weakUnchecked"));
        }
        // Only this weak reference holds the target, so the caller must keep it reachable
        // elsewhere; once it is collected, calls return defaults.
        WeakReference reference = new WeakReference(target);

        return com.google.common.reflect.Reflection.newProxy(clazz, new WeakProxyHandler(reference));
    }

    /**
     * The same as wrapProxy(E target) but without interface checking.
     */
    @SuppressWarnings("unchecked")
    private static <T, E extends T> CallbackRef<T> createProxy(E target, Class<?>... interfaces) {
        // Holds the target strongly, so it stays alive as long as the proxy's handler does;
        // unregister sets it to null, and after that calls return defaults.
        final AtomicReference<T> delegate = new AtomicReference<T>(target);
        final Object proxy = Proxy.newProxyInstance(target.getClass().getClassLoader(),
                interfaces, new WeakDelegateHandler<T>(delegate));

        return new CallbackRef<T>((T) proxy) {
            @Override
            public void unregister() {
                delegate.set(null);
            }
        };
    }

    /**
     * Creating a wrapper proxy around directly implemented interface - class like this wouldn't work.
     * Use this only with simple inplementation (class X implements Y)
     *
     * @return proxy around target object, but DOESN'T handle the target object references.
     * You have to keep the reference on the result!
     */
    @SuppressWarnings("Unchecked")
    public static <T, E extends T> CallbackRef<T> wrapProxy(E target) {
        Class<?> targetClass = target.getClass();
        // Only classes that extend Object directly pass, because getInterfaces lists just the
        // interfaces the class itself declares. Example: class X implements Y yields a proxy
        // implementing Y.
        if (targetClass.getSuperclass() != Object.class) {
            throw new IllegalArgumentException("You can't use abstract classes here - only direct interface implementation");
        }
        return (CallbackRef<T>) createProxy(target, target.getClass().getInterfaces());
    }

    public static <T> CallbackRef<T> register(Class<T> clazz, T target) {
        // Unlike wrapProxy, the proxy implements only clazz, whatever else the target implements.
        return createProxy(target, clazz);
    }


    public static <T> T broadcastVarargs(Class<T> targetInterface, final T... targets) {
        return com.google.common.reflect.Reflection.newProxy(targetInterface, new com.google.common.reflect.AbstractInvocationHandler() {
            @Override
            protected Object handleInvocation(Object proxy, Method method, Object[] params) throws IllegalAccessException, InvocationTargetException {
                method.setAccessible(true);
                // Targets are called in array order with the same arguments, and their results are
                // dropped; an exception from one ends the loop, so later targets are skipped.
                for (T eachTarget : targets) {
                    method.invoke(eachTarget, params);
                }
                return method.getReturnType() == Void.TYPE
                        ? null
                        : Defaults.defaultValue(method.getReturnType());
            }
        });
    }

    public static <T> T broadcastIterable(Class<T> targetInterface, final Iterable<T> targets) {
        return com.google.common.reflect.Reflection.newProxy(targetInterface, new com.google.common.reflect.AbstractInvocationHandler() {
            @Override
            protected Object handleInvocation(Object proxy, Method method, Object[] params) throws IllegalAccessException, InvocationTargetException {
                method.setAccessible(true);
                // The iterable is walked anew on each call, so targets added or removed between
                // calls are seen by the next one.
                for (T eachTarget : targets) {
                    method.invoke(eachTarget, params);
                }
                return method.getReturnType() == Void.TYPE
                        ? null
                        : Defaults.defaultValue(method.getReturnType());
            }
        });
    }

    public static <T> T createAsync(Class<T> clazz, final T target) {
        return com.google.common.reflect.Reflection.newProxy(clazz, new com.google.common.reflect.AbstractInvocationHandler() {
            @Override
            protected Object handleInvocation(Object proxy, final Method method, final Object[] params) {
                method.setAccessible(true);
                // The caller never gets the target's result; an exception from the target is
                // rethrown inside the Runnable as a RuntimeException, not at the call site.
                ReleaseUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            method.invoke(target, params);
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    }
                });

                return method.getReturnType() == Void.TYPE
                        ? null
                        : Defaults.defaultValue(method.getReturnType());
            }
        });
    }

    /**
     * Pairs a proxy with a way to detach it: target is the proxy to hand out, and unregister,
     * supplied by createProxy, cuts the proxy off from the real callback.
     */
    public abstract static class CallbackRef<T> implements Subscription {

        public final T target;

        public CallbackRef(T target) {
            this.target = target;
        }
    }

    private static final class WeakDelegateHandler<T> extends com.google.common.reflect.AbstractInvocationHandler {

        /**
         * Shared with the CallbackRef built in createProxy and read again on every call, so
         * clearing it takes effect on the next call.
         */
        private final AtomicReference<T> reference;

        public WeakDelegateHandler(AtomicReference<T> reference) {
            this.reference = reference;
        }

        @Override
        protected Object handleInvocation(Object proxy, Method method, Object[] objects) throws IllegalAccessException, InvocationTargetException {
            method.setAccessible(true);
            final T target = reference.get();
            return target == null
                    ? method.getReturnType() == Void.TYPE ? null : Defaults.defaultValue(method.getReturnType())
                    : method.invoke(target, objects);
        }
    }
}
