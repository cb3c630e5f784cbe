package ru.pelraro.util;

import com.google.common.base.Function;
import com.google.common.base.Predicate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

/**
 * A growable array of loaded items that callers reuse (see ContactsHelper's pool): data holds the
 * first size items, and every change happens in place.
 */
public class LoadResult<T> {
    public Object[] data;
    public int size;

    public LoadResult() {
        this(16);
    }

    public LoadResult(int capacity) {
        data = new Object[Math.max(capacity, 1)];
    }

    @SuppressWarnings("unchecked")
    public final T get(int index) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("Index: " + index + ", size: " + size);
        }
        return (T) data[index];
    }

    /** Index of the first item equal to item, or -1. */
    public final int indexOf(T item) {
        for (int i = 0; i < size; i++) {
            if (item == null ? data[i] == null : item.equals(data[i])) {
                return i;
            }
        }
        return -1;
    }

    /** Takes out the item at index; the items after it move down. */
    public final T remove(int index) {
        T item = get(index);
        System.arraycopy(data, index + 1, data, index, size - index - 1);
        data[--size] = null;
        return item;
    }

    /** Takes out the first item equal to item; false when there is none. */
    public final boolean removeItem(T item) {
        int index = indexOf(item);
        if (index < 0) {
            return false;
        }
        remove(index);
        return true;
    }

    public final boolean isEmpty() {
        return size == 0;
    }

    private void ensureCapacity(int capacity) {
        if (capacity > data.length) {
            data = Arrays.copyOf(data, Math.max(capacity, data.length * 2));
        }
    }

    public final void add(T item) {
        ensureCapacity(size + 1);
        data[size++] = item;
    }

    public final void addAll(Collection<? extends T> items) {
        ensureCapacity(size + items.size());
        for (T item : items) {
            data[size++] = item;
        }
    }

    public final void addAll(LoadResult<? extends T> items) {
        ensureCapacity(size + items.size);
        System.arraycopy(items.data, 0, data, size, items.size);
        size += items.size;
    }

    /** Makes this a copy of items. */
    public final void setAll(LoadResult<? extends T> items) {
        clear();
        addAll(items);
    }

    /** Opens count empty slots at position, moving the items from there on up. */
    public final void insertGap(int position, int count) {
        if (position < 0 || position > size) {
            throw new IndexOutOfBoundsException("Index: " + position + ", size: " + size);
        }
        ensureCapacity(size + count);
        System.arraycopy(data, position, data, position + count, size - position);
        size += count;
    }

    public final void clear() {
        Arrays.fill(data, 0, size, null);
        size = 0;
    }

    /** Keeps only the items the predicate accepts, in their order. */
    @SuppressWarnings("unchecked")
    public final void filter(Predicate<? super T> predicate) {
        int kept = 0;
        for (int i = 0; i < size; i++) {
            if (predicate.apply((T) data[i])) {
                data[kept++] = data[i];
            }
        }
        Arrays.fill(data, kept, size, null);
        size = kept;
    }

    /** Drops the items the predicate accepts. */
    public final void removeIf(final Predicate<? super T> predicate) {
        filter(new Predicate<T>() {
            @Override
            public boolean apply(T input) {
                return !predicate.apply(input);
            }
        });
    }

    /** Drops every item that items holds. */
    public final void removeAll(LoadResult<?> items) {
        final List<?> removed = items.getItems();
        filter(new Predicate<T>() {
            @Override
            public boolean apply(T input) {
                return !removed.contains(input);
            }
        });
    }

    /** Puts newItem in the place of each item equal to oldItem. */
    public final void replace(T oldItem, T newItem) {
        for (int i = 0; i < size; i++) {
            if (oldItem == null ? data[i] == null : oldItem.equals(data[i])) {
                data[i] = newItem;
            }
        }
    }

    /** Maps every item in place and returns this array with its new item type. */
    @SuppressWarnings("unchecked")
    public final <R> LoadResult<R> transform(Function<? super T, ? extends R> function) {
        for (int i = 0; i < size; i++) {
            data[i] = function.apply((T) data[i]);
        }
        return (LoadResult<R>) this;
    }

    @SuppressWarnings("unchecked")
    public final void sort(Comparator<? super T> comparator) {
        Arrays.sort((T[]) data, 0, size, comparator);
    }

    /** A new array with count items starting at start. */
    public final LoadResult<T> range(int start, int count) {
        if (start < 0 || count < 0 || start + count > size) {
            throw new IndexOutOfBoundsException("Range: " + start + "+" + count + ", size: " + size);
        }
        LoadResult<T> result = new LoadResult<>(count);
        System.arraycopy(data, start, result.data, 0, count);
        result.size = count;
        return result;
    }

    /** A list copy of the items. */
    @SuppressWarnings("unchecked")
    public final List<T> getItems() {
        return new ArrayList<>((List<T>) Arrays.asList(Arrays.copyOf(data, size)));
    }
}
