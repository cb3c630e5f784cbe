/*
 * Answers each proxied call with the return type's default: null for void or objects, 0 for int,
 * false for boolean. Guava's base class handles equals, hashCode and toString.
 */
package ru.pelraro.woof.util;

import com.google.common.base.Defaults;

import java.lang.reflect.Method;

final class ProxyCacheHandler extends com.google.common.reflect.AbstractInvocationHandler {

    ProxyCacheHandler() {
    }

    @Override
    protected Object handleInvocation(Object proxy, Method method, Object[] objects) {
        return method.getReturnType() == Void.TYPE
                ? null
                : Defaults.defaultValue(method.getReturnType());
    }
}
