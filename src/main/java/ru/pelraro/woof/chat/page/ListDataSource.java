/*
 * Wraps a DataSource so each item is exposed as a ChatItem that carries its selection state.
 * Checked items are kept in selectedItems in the order they were checked. Wrappers are cached per
 * item and read that list live, so one wrapper reflects later setChecked calls. Item lookup,
 * count, attach and detach go straight to the delegate. subscribe adapts observers so they get
 * wrapped items, and removed items are also dropped from the selection.
 */
package ru.pelraro.woof.chat.page;

import com.google.common.base.Function;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import ru.pelraro.event.listener.Subscription;
import ru.pelraro.util.LoadResult;
import ru.pelraro.woof.adapter.DataSource;
import ru.pelraro.woof.adapter.DataSourceObserver;

public final class ListDataSource<T> implements DataSource<ChatItem<T>> {
    private final DataSource<T> delegate;
    /**
     * Selection in check order; it is public, so code outside can change it without going through
     * setChecked.
     */
    public final LinkedList<T> selectedItems = new LinkedList<T>();

    /**
     * weakKeys makes lookups compare items by identity and lets an entry go once its item is no
     * longer held elsewhere. softValues lets wrappers be freed under memory pressure; a freed
     * wrapper is simply rebuilt on the next lookup.
     */
    private final LoadingCache<T, ChatItem<T>> itemCache;
    final Function<T, ChatItem<T>> itemMapper = new Function<T, ChatItem<T>>() {
        @Override
        public ChatItem<T> apply(T input) {
            return wrapItem(input);
        }
    };

    /**
     * Checking the same item twice adds it twice, and unchecking removes only the first
     * occurrence.
     */
    public void setChecked(T item, boolean checked) {
        if (checked) {
            selectedItems.add(item);
        } else {
            selectedItems.remove(item);
        }
    }

    /**
     * The result is a copy, so later changes to the selection do not show in it.
     */
    public List<T> getCheckedItems() {
        return new ArrayList<T>(selectedItems);
    }

    /**
     * Because the cache compares by identity, two equal but distinct items get separate wrappers.
     */
    ChatItem<T> wrapItem(final T input) {
        return itemCache.getUnchecked(input);
    }

    public ListDataSource(DataSource<T> delegate) {
        this.delegate = delegate;
        this.itemCache = CacheBuilder.newBuilder().weakKeys().softValues().build(new CacheLoader<T, ChatItem<T>>() {
            @Override
            public ChatItem<T> load(final T key) {
                return new ChatItem<T>() {
                    @Override
                    public T getData() {
                        return key;
                    }

                    @Override
                    public boolean isChecked() {
                        // The selection is read at call time, so the result changes as soon as
                        // setChecked runs.
                        return selectedItems.contains(key);
                    }

                    @Override
                    public int getIndex() {
                        // Position in check order, or -1 when the item is not selected; for
                        // example, checking a, then b, gives b the index 1.
                        return selectedItems.indexOf(key);
                    }
                };
            }
        });
    }

    @Override
    public ChatItem<T> getItem(int position) {
        T item = delegate.getItem(position);
        return wrapItem(item);
    }

    @Override
    public int getItemCount() {
        return delegate.getItemCount();
    }

    @Override
    public Subscription subscribe(final DataSourceObserver<? super ChatItem<T>> observer) {
        // Each delegate event is forwarded with its items wrapped, so the outer observer only ever
        // sees ChatItem values.
        DataSourceObserver<T> observerT = new DataSourceObserver<T>() {
            @Override
            public void onItemChanged(T item) {
                observer.onItemChanged(wrapItem(item));
            }

            @Override
            public void onItemChangedWithPayload(T item, Object payload) {
                observer.onItemChangedWithPayload(wrapItem(item), payload);
            }

            @Override
            public void onItemsChanged(Set<? extends T> items) {
                // Wrappers go into a HashSet. Items that share a wrapper therefore collapse into
                // one entry.
                Set<ChatItem<T>> mappedItems = new HashSet<ChatItem<T>>();
                for (T item : items) {
                    mappedItems.add(wrapItem(item));
                }
                observer.onItemsChanged(mappedItems);
            }

            @Override
            public void onItemInserted(int position, T item) {
                observer.onItemInserted(position, wrapItem(item));
            }

            @Override
            public void onRangeInserted(int start, LoadResult<? extends T> items) {
                LoadResult<ChatItem<T>> mappedItems = items.transform(itemMapper);
                observer.onRangeInserted(start, mappedItems);

                mappedItems.transform(new Function<ChatItem<T>, Object>() {
                    @Override
                    public Object apply(ChatItem<T> input) {
                        return input.getData();
                    }
                });
            }

            @Override
            public void onItemRemoved(int position, T item) {
                // The item leaves the selection before the observer is told, so the wrapper it
                // receives already reports isChecked false, unless it had been checked twice.
                selectedItems.remove(item);
                observer.onItemRemoved(position, wrapItem(item));
            }

            @Override
            public void onRangeRemoved(int positionStart, LoadResult<? extends T> items) {
                // The removed range is dropped from the selection before the observer is notified,
                // as for a single removal.
                selectedItems.removeAll(items.getItems());
                LoadResult<ChatItem<T>> mappedItems = items.transform(itemMapper);
                observer.onRangeRemoved(positionStart, mappedItems);

                mappedItems.transform(new Function<ChatItem<T>, Object>() {
                    @Override
                    public Object apply(ChatItem<T> input) {
                        return input.getData();
                    }

                });
            }

            @Override
            public void onReset() {
                observer.onReset();
            }

            @Override
            public void onInvalidated() {
                observer.onInvalidated();
            }
        };

        // Returns the delegate's subscription, so cancelling it ends forwarding to this observer.
        return delegate.subscribe(observerT);
    }

    @Override
    public void copyItemsTo(LoadResult<? super ChatItem<T>> dst) {
        // The delegate only knows type T, so the destination is passed through raw types, and
        // itemMapper is then applied to what it copied.
        delegate.copyItemsTo((LoadResult) dst);
        ((LoadResult<T>) (LoadResult) dst).transform(itemMapper);
    }

    @Override
    public void attach() {
        delegate.attach();
    }

    @Override
    public void detach() {
        delegate.detach();
    }
}
