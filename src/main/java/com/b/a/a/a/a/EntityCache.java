package com.b.a.a.a.a;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Id-keyed cache of the entities a table has loaded or stored, so that reading a row again gives
 * the instance already in use. Entries are weak: an entity nobody holds any more is read afresh.
 */
public final class EntityCache<T> {
    private final Map<Long, WeakReference<T>> entities = new HashMap<>();

    public synchronized void put(long id, T entity) {
        entities.put(id, new WeakReference<>(entity));
    }

    public synchronized T get(long id) {
        WeakReference<T> reference = entities.get(id);
        if (reference == null) {
            return null;
        }
        T entity = reference.get();
        if (entity == null) {
            entities.remove(id);
        }
        return entity;
    }

    public synchronized void remove(long id) {
        entities.remove(id);
    }

    public synchronized void removeAll() {
        entities.clear();
    }
}
