package ru.pelraro.woof.util;

import com.google.common.base.Defaults;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final class WeakProxyHandler extends com.google.common.c.a_2 {
    final WeakReference reference;

    WeakProxyHandler(WeakReference weakReference) {
        reference = weakReference;
    }

    @Override
    protected Object a(Method method, Object[] objects) throws IllegalAccessException, InvocationTargetException {
        Object obj = reference.get();
        return obj == null
                ? Defaults.defaultValue(method.getReturnType())
                : method.invoke(obj, objects);
    }
}
