/*
 * Shows a FilterList as a horizontal, selectable list of circular filter icons in a RecyclerView.
 * init subscribes a FilterAdapterRefresher to the list, draws the current contents at once and
 * asks the list to reload. Each change notice then rebuilds the nested FilterAdapter when the
 * filters differ. The adapter keeps the selected filter and scrolls to it on every selection.
 * setFilter moves the selection from outside, and recycle ends the subscription.
 */
package ru.pelraro.woof.editor;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

import ru.pelraro.event.listener.Subscription;
import ru.pelraro.woof.editor.filters.Filter;
import ru.pelraro.woof.editor.filters.FilterList;
import ru.pelraro.woof.editor.filters.ItemPickerBase;
import ru.pelraro.woof.util.ConnectionUtils;

public class FilterView {
    public Context context;
    public RecyclerView recyclerView;
    public ItemPickerBase.ItemSelectionListener<Filter> selectionListener;
    public FilterList filterRepository;
    public Subscription listenerRegistration;

    FilterAdapter adapter;

    public final void setFilter(Filter filter) {
        if (adapter == null) {
            return;
        }
        // Re-selecting the current filter is skipped, which also avoids scrolling again.
        if (filter == adapter.selectedFilter) {
            return;
        }
        // Looked up before the old filter is read so the new row's holder can be found; the holder
        // is null when that row is not laid out.
        final int newPosition = adapter.indexOfItem(filter);
        // Captured before bindFilter, which replaces selectedFilter with the new filter.
        final Filter oldFilterObject = adapter.selectedFilter;
        ItemPickerBase.SelectableViewHolder holder = (ItemPickerBase.SelectableViewHolder) recyclerView
                .findViewHolderForAdapterPosition(newPosition);
        // The new filter is selected first and the old one cleared afterwards; when nothing was
        // selected, oldFilterObject is null.
        adapter.bindFilter(newPosition, filter, holder, true);
        adapter.deselect(oldFilterObject);
    }

    /**
     * Shows the filters of the list in the recycler. FilterAdapterRefresher rebuilds the adapter on every
     * change of the list; the list is asked to reload, which notifies again when it is done.
     */
    public final void init(FilterList filterList, ItemPickerBase.ItemSelectionListener<Filter> listener, RecyclerView recycler) {
        filterRepository = filterList;
        selectionListener = listener;
        recyclerView = recycler;
        // Horizontal and not reversed: filters run left to right in list order.
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        final FilterAdapterRefresher changeListener = new FilterAdapterRefresher(this);
        // Stored for recycle; calling init again without recycle leaves the earlier subscription
        // registered.
        listenerRegistration = filterList.addListener(changeListener);
        // Draws whatever the list holds now, before the reload below can finish.
        changeListener.onChanged();
        // The reload reports completion through the change listener registered above, which
        // redraws the list.
        filterList.reload();
    }

    /**
     * Safe to repeat: once unregistered, the field is null and later calls do nothing.
     */
    public final void recycle() {
        if (listenerRegistration != null) {
            listenerRegistration.unregister();
            listenerRegistration = null;
        }
    }

    final class FilterAdapter extends ItemPickerBase.ItemPickerAdapter {

        private Filter selectedFilter;

        @Override
        protected Object getSelectedItem() {
            return selectedFilter;
        }

        @Override
        protected void selectItem(int position, Object itemObject, ItemPickerBase.SelectableViewHolder viewHolder,
                                  boolean load) {
            // Routes every base-class selection through bindFilter, so taps also scroll to the
            // item and record it.
            bindFilter(position, (Filter) itemObject, viewHolder, load);
        }

        @Override
        protected void clearSelected(Object itemObject, int position) {
            // The base class clears first; selectedFilter is reset only afterwards.
            super.clearSelected(itemObject, position);
            selectedFilter = null;
        }

        @Override
        protected void bindIcon(Object itemObject, ImageView imageView) {
            Filter filter = (Filter) itemObject;

            // Skips loading when ConnectionUtils.isContextAlive reports the view's context as not
            // alive, and leaves the image as it is.
            if (!ConnectionUtils.isContextAlive(imageView.getContext())) {
                return;
            }
            // DiskCacheStrategy.RESULT stores the transformed image, so the circle made by
            // GlideMaskListener is what gets cached on disk.
            Glide.with(imageView.getContext())
                    .load(filter.getTitle())
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .transform(new GlideMaskListener(imageView.getContext()))
                    .into(imageView);
        }

        protected void bindFilter(int position, Filter filter, ItemPickerBase.SelectableViewHolder viewHolder,
                                  boolean load) {
            // The base class selects first; then the list scrolls so the row is visible, and the
            // field is updated last.
            super.selectItem(position, filter, viewHolder, load);
            recyclerView.scrollToPosition(position);
            selectedFilter = filter;
        }

        @Override
        public final List<Filter> getItems() {
            return super.getItems();
        }

        FilterAdapter(RecyclerView recycler, List<Filter> items, ItemPickerBase.ItemSelectionListener<Filter> listener) {
            super(recycler, false, items, listener, null);
        }
    }
}
