package ru.pelraro.woof.util;

import com.google.common.base.Defaults;

import java.lang.reflect.Method;

final class ProxyCacheHandler extends com.google.common.c.a_2 {

    ProxyCacheHandler() {
    }

    /**
     * Every method is a no-op: null for void, and the type's default (0, false, null) for the
     * rest.
     */
    @Override
    protected Object a(Method method, Object[] objects) {
        return method.getReturnType() == Void.TYPE
                ? null
                : Defaults.defaultValue(method.getReturnType());
    }
}
