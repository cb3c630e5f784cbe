/*
 * Builds a RecyclerView adapter from three parts: a data source that gives each item a view type
 * and an id, view factories keyed by view type, and a binder that fills a view from the source at
 * a position. BoundAdapter asks the source for the item at each position to get its type and id.
 * It creates views through the factory registered for that type and hands each bound view, the
 * source and the position to the binder.
 */
package ru.pelraro.woof.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public final class AdapterBuilder2<V extends View, Item> {

    public IdentifiedDataSource<Item> source;
    public ItemViewBinder<V, Item> binder;

    /**
     * Keyed by the values the source's getItemViewType returns. Every type the source can report
     * needs an entry, or view creation fails.
     */
    public final SparseArray<ViewFactory<V>> viewFactories = new SparseArray<>();


    private static final class BoundViewHolder<V extends View> extends RecyclerView.ViewHolder {

        public BoundViewHolder(V itemView) {
            super(itemView);
        }
    }

    public static final class BoundAdapter<V extends View, Item> extends RecyclerView.Adapter {

        final IdentifiedDataSource<Item> source;
        final SparseArray<ViewFactory<V>> viewFactories;
        final ItemViewBinder<V, Item> binder;

        public BoundAdapter(
                IdentifiedDataSource<Item> source,
                SparseArray<ViewFactory<V>> viewFactories,
                ItemViewBinder<V, Item> binder) {
            this.source = source;
            this.viewFactories = viewFactories;
            this.binder = binder;

            // Subscribed once, in the constructor. Through ChatAdapterListener's defaults, single
            // inserts and removals become item notifications, and every other change, including
            // range events and item changes, ends in onInvalidated and a full refresh.
            source.subscribe(new ChatAdapterListener<Item>() {
                @Override
                public void onItemInserted(int position, Item item) {
                    notifyItemInserted(position);
                }

                @Override
                public void onItemRemoved(int position, Item item) {
                    notifyItemRemoved(position);
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return source.getItemCount();
        }

        @Override
        public int getItemViewType(int position) {
            // Type and id both come from the item rather than the position, so the source decides
            // them for each item.
            return source.getItemViewType(source.getItem(position));
        }

        @Override
        public long getItemId(int position) {
            return source.getItemId(source.getItem(position));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewFactory<V> factory = viewFactories.get(viewType);
            if (factory == null) {
                throw new IllegalArgumentException("Unknown view type: " + viewType);
            }

            // The holder only wraps the created view; the binder receives that view directly when
            // binding.
            return new BoundViewHolder<>(factory.createView(parent));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
            BoundViewHolder<V> h = (BoundViewHolder<V>) holder;
            Log.d("!!!", "onBindViewHolder: ");
            binder.bindItem((V) h.itemView, source, position);
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            BoundViewHolder<V> h = (BoundViewHolder<V>) holder;
            binder.bindItem((V) h.itemView, source, position);
        }
    }
}
