/*
 * Forwards proxied calls to an object held weakly, so the proxy does not keep it alive; once the
 * object is collected, each call returns the return type's default, null for void or objects.
 */
package ru.pelraro.woof.util;

import com.google.common.base.Defaults;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final class WeakProxyHandler extends com.google.common.reflect.AbstractInvocationHandler {
    final WeakReference reference;

    WeakProxyHandler(WeakReference weakReference) {
        reference = weakReference;
    }

    @Override
    protected Object handleInvocation(Object proxy, Method method, Object[] objects) throws IllegalAccessException, InvocationTargetException {
        method.setAccessible(true);
        Object obj = reference.get();
        return obj == null
                ? Defaults.defaultValue(method.getReturnType())
                : method.invoke(obj, objects);
    }
}
