/*
 * Shows badge categories as a horizontal, selectable list in a RecyclerView and keeps it in step
 * with a BadgeCollection. init sets the recycler and listener, subscribes a BadgesAdapterRefresher
 * to the collection and runs it once right away. The refresher rebuilds the nested BadgesAdapter
 * whenever the category list changes, and the adapter records the selected category in
 * selectedBadge. setSelectedBadge moves that selection from outside, and recycle ends the
 * subscription.
 */
package ru.pelraro.woof.editor;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

import life.o.R;

import ru.pelraro.event.listener.Subscription;
import ru.pelraro.woof.editor.badges.Badge;
import ru.pelraro.woof.editor.badges.BadgeCollection;
import ru.pelraro.woof.editor.filters.ItemPickerBase;

public class BadgesView {
    public Context context;
    public RecyclerView recyclerView;
    public ItemPickerBase.ItemSelectionListener<Badge.Category> selectionListener;
    public BadgesAdapter adapter;
    /**
     * Must be set before init, which subscribes to it and reads the categories through the
     * refresher.
     */
    public BadgeCollection badgeSource;
    /**
     * Subscription from init; recycle unregisters it and clears it to null.
     */
    public Subscription listenerRegistration;

    public final int indexOf(Badge.Category category) {
        return badgeSource.indexOf(category);
    }

    /**
     * Shows the badge categories in the recycler; BadgesAdapterRefresher rebuilds the adapter after every
     * badge update.
     */
    public final void init(ItemPickerBase.ItemSelectionListener<Badge.Category> listener, RecyclerView recycler) {
        selectionListener = listener;
        recyclerView = recycler;
        // Horizontal and not reversed: categories run left to right in list order.
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        final BadgesAdapterRefresher updateListener = new BadgesAdapterRefresher(this);
        // Stored so recycle can stop updates; if init runs twice without recycle, the first
        // subscription is overwritten and stays registered.
        listenerRegistration = badgeSource.addUpdateListener(updateListener);
        // Runs once immediately so the list appears with the current categories instead of waiting
        // for the next update.
        updateListener.onBadgesUpdated();
    }

    /**
     * Number of badges in the category, one indicator dot each.
     */
    public final int getIndicatorsCount(Badge.Category category) {
        return badgeSource.countByCategory(category);
    }

    /**
     * Position of the badge among the badges of its own category, or -1.
     */
    public final int getBadgeIndex(Badge badge) {
        int index = 0;
        // Searches only the list of the badge's own category, so the result is a position within
        // that category, not in all badges.
        for (Badge item : badgeSource.badgesByCategory.get(badge.getCategory())) {
            // Matches by identity, not equals: a different but equal Badge object gives -1. For
            // example, in [a, b, c] badge b gives 1.
            if (item == badge) {
                return index;
            }
            index++;
        }
        return -1;
    }

    /**
     * Marks the category as selected when the pager shows one of its badges. Selecting the
     * selected category again, or selecting before the adapter exists, does nothing.
     */
    public final void setSelectedBadge(Badge.Category category) {
        // Before the first refresh there is no adapter and the call is dropped; re-selecting the
        // current category is skipped to avoid needless rebinding.
        if (adapter == null || category == adapter.selectedBadge) {
            return;
        }
        // Captured before selectItem, which overwrites selectedBadge with the new category.
        final Badge.Category oldCategory = adapter.selectedBadge;
        final int index = adapter.indexOfItem(category);
        // findViewHolderForAdapterPosition gives null when that row is not laid out on screen, so
        // the holder passed on may be null.
        adapter.selectItem(index, category,
                (ItemPickerBase.SelectableViewHolder) recyclerView.findViewHolderForAdapterPosition(index), true);
        // Deselects the old category only after the new one is selected; if none was selected,
        // oldCategory is null.
        adapter.deselect(oldCategory);
    }

    /**
     * Safe to call more than once: after the first call the subscription is null and nothing
     * happens.
     */
    public final void recycle() {
        if (listenerRegistration != null) {
            listenerRegistration.unregister();
            listenerRegistration = null;
        }
    }

    /**
     * Badge category adapter: categories show a resource icon, use badge-specific backgrounds and
     * use the small padding when not selected.
     */
    final class BadgesAdapter extends ItemPickerBase.ItemPickerAdapter {

        private final int padding;
        private final int smallPadding;
        public Badge.Category selectedBadge;

        @Override
        protected int getUnselectedPadding() {
            return smallPadding;
        }

        @Override
        protected int getUnselectedBackground() {
            return R.drawable.badge_category_bg;
        }

        @Override
        protected int getSelectedBackground() {
            return R.drawable.badge_category_selected_bg;
        }

        @Override
        protected Object getSelectedItem() {
            return selectedBadge;
        }

        @Override
        protected void selectItem(int position, Object itemObject, ItemPickerBase.SelectableViewHolder viewHolder,
                                  boolean load) {
            // The field is set before the base selection runs, so it already holds the new
            // category when super.selectItem starts.
            selectedBadge = (Badge.Category) itemObject;
            super.selectItem(position, itemObject, viewHolder, load);
        }

        @Override
        protected void clearSelected(Object itemObject, int position) {
            // The base class clears first; selectedBadge is reset only afterwards.
            super.clearSelected(itemObject, position);
            selectedBadge = null;
        }

        @Override
        protected void bindIcon(Object itemObject, ImageView imageView) {
            Badge.Category cat = (Badge.Category) itemObject;
            // Cancels any Glide load still bound to this recycled view, so it cannot overwrite the
            // local icon set below.
            Glide.clear(imageView);
            imageView.setImageResource(cat.getIconResId());
        }

        @Override
        public final List<Badge.Category> getItems() {
            return super.getItems();
        }

        public BadgesAdapter(RecyclerView recycler, List<Badge.Category> items, ItemPickerBase.ItemSelectionListener<Badge.Category> listener) {
            super(recycler, false, items, listener, null);

            // Pixel sizes come from dimension resources of the recycler's context, so they follow
            // that context's screen density.
            final Resources res = recycler.getContext().getResources();
            padding = res.getDimensionPixelSize(R.dimen.filter_picker_image_padding);
            smallPadding = res.getDimensionPixelSize(R.dimen.filter_picker_image_small_padding);
        }
    }

}
