/*
 * Builds the do-nothing proxy for an interface the first time the proxy cache is asked for it.
 */
package ru.pelraro.woof.util;

import com.google.common.cache.CacheLoader;

final class ProxyCacheLoader extends CacheLoader<Class<?>, Object> {
    @Override
    public Object load(Class<?> clazz) {
        return com.google.common.reflect.Reflection.newProxy(clazz, new ProxyCacheHandler());
    }
}
