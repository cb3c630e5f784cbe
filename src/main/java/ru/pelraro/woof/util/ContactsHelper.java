/*
 * Recycles LoadResult objects through a pool holding up to 16. obtain takes the most recently
 * released result, or makes a new one when the pool is empty; recycle clears a result before
 * putting it back. SynchronizedPool runs every pool operation under one private lock, so the
 * duplicate check and the insert in release happen together. forEach lets a Visitor such as
 * SizeCounter inspect the pooled items.
 */
package ru.pelraro.woof.util;

import ru.pelraro.util.LoadResult;

public class ContactsHelper {
    /**
     * Fixed capacity of 16. acquire returns the newest item, or null when empty. release throws if the same
     * instance is already pooled and returns false when full, dropping the item.
     */
    private static class SimplePool<T> implements android.support.v4.util.Pools.Pool<T> {
        @SuppressWarnings("unchecked")
        private final Object[] items;
        /**
         * Number of filled slots: items[0..size-1] hold pooled objects and the remaining slots are
         * null.
         */
        private int size;
        SimplePool() {
            items = new Object[16];
        }

        @Override
        public T acquire() {
            if (size > 0) {
                int idx = size - 1;
                @SuppressWarnings("unchecked")
                final T result = (T) items[idx];
                items[idx] = null;
                size--;
                return result;
            } else {
                return null;
            }
        }

        @Override
        public boolean release(T t) {
            boolean found = false;
            // The duplicate check compares by identity, not equals.
            for (int i = 0; i < size; i++) {
                if (items[i] == t) {
                    found = true;
                    break;
                }
            }
            if (found) {
                throw new IllegalStateException("Already in the pool!");
            }
            boolean result = false;
            if (size < items.length) {
                items[size++] = t;
                result = true;
            }
            return result;
        }

        public void forEach(Visitor<T> visitor) {
            for (int i = 0; i < size; i++) {
                @SuppressWarnings("unchecked")
                final T item = (T) items[i];
                visitor.debug(item);
            }
        }

    }

    public static final class SynchronizedPool<T> extends SimplePool<T> {
        private final Object lock = new Object();
        @Override
        public final T acquire() {
            synchronized (lock) {
                return super.acquire();
            }
        }

        @Override
        public final boolean release(T t) {
            synchronized (lock) {
                return super.release(t);
            }
        }

        @Override
        public final void forEach(Visitor<T> visitor) {
            synchronized (lock) {
                super.forEach(visitor);
            }
        }

    }

    interface Visitor<E> {
        void debug(E item);
    }

    public SynchronizedPool<LoadResult> pool = new SynchronizedPool<>();

    @SuppressWarnings("unchecked")
    public final <T> LoadResult<T> obtain() {
        // A pooled result may have served another type argument; recycle cleared it before
        // pooling.
        LoadResult<T> result = pool.acquire();
        if (result == null) {
            result = new LoadResult<>();
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    public final <T> void recycle(LoadResult<T> result) {
        // Cleared before release so pooled results carry no old data. When the pool is full the
        // result is dropped, and recycling an instance that is already pooled throws
        // IllegalStateException.
        result.clear();
        pool.release(result);
    }

}
