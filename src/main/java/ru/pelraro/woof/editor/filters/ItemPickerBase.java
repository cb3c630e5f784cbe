/*
 * Base for horizontal pickers built on a RecyclerView, where subclasses supply the items, the
 * adapter and which item counts as selected. setUp must run first: it loads the spacing, installs
 * a horizontal LinearLayoutManager and the spacing decoration, then attaches an adapter. The
 * nested adapter builds each cell in code from an icon, a progress spinner and an optional close
 * icon, and it handles taps. Tapping the selected item clears it, while tapping another selects it
 * and deselects the old one. A selection change animates the icon size on the visible holder, then
 * posts a payload change so the rebind restyles the cell without resetting the size mid-animation.
 */
package ru.pelraro.woof.editor.filters;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

import life.o.R;

import ru.pelraro.woof.util.ViewUtils;

public abstract class ItemPickerBase<T> {
    protected RecyclerView recyclerView;
    /**
     * Package-visible so ItemPickerItemDecoration can read it; both paddings stay zero until setUp
     * runs.
     */
    int itemPadding;
    int edgePadding;

    protected final void setUp(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        final Context context = recyclerView.getContext();

        itemPadding = context.getResources().getDimensionPixelSize(R.dimen.item_padding);
        edgePadding = context.getResources().getDimensionPixelSize(R.dimen.edge_item_padding);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // Direction comes from the context so the decoration can mirror the edge padding in
        // right-to-left layouts.
        final boolean rtl = ViewUtils.isRtlLayout(recyclerView.getContext());
        recyclerView.addItemDecoration(new ItemPickerItemDecoration(this, rtl));
        // No adapter is attached yet at this point, so this always creates the first one.
        updateAdapter(recyclerView);
    }

    public final RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public abstract List<T> getItemList();

    public abstract ItemPickerAdapter<T> createAdapter(final RecyclerView recyclerView);

    /**
     * Needs an adapter already attached by setUp. The new item is selected with programmatically
     * true so the listener can tell it from a tap. If the new item is off screen, the view holder
     * lookup returns null; the animation is then skipped but the payload change still posts.
     */
    protected final void switchSelection(T oldItem, T newItem) {
        final ItemPickerAdapter<T> adapter = (ItemPickerAdapter<T>) recyclerView.getAdapter();
        final int index = adapter.indexOfItem(newItem);
        adapter.selectItem(index, newItem, (SelectableViewHolder) recyclerView.findViewHolderForAdapterPosition(index), true);
        adapter.deselect(oldItem);
    }

    /**
     * Keeps the current adapter, along with its cells and scroll state, when its copied item list
     * equals the fresh one by List.equals. Any difference, or having no adapter at all, attaches a
     * newly created adapter.
     */
    protected final void updateAdapter(RecyclerView recyclerView) {

        if (recyclerView.getAdapter() != null) {

            final List<T> items = getItemList();

            //noinspection unchecked
            if (((ItemPickerAdapter<T>) recyclerView.getAdapter()).getItems().equals(items)) {
                return;
            }

        }

        recyclerView.setAdapter(createAdapter(recyclerView));

    }

    /**
     * programmatically is true from switchSelection and false for taps. On a cleared selection,
     * item is null and index is the tapped position.
     */
    public interface ItemSelectionListener<T> {
        void onSelected(T item, int index, boolean programmatically);
    }

    /**
     * Fired after a tap on the already selected item has cleared it.
     */
    public interface ItemLoadListener {
        void onSelectionCleared();
    }

    /**
     * Copies the given list at construction, so later changes to the caller's list are not seen.
     * updateAdapter compares against this copy.
     */
    public static abstract class ItemPickerAdapter<T> extends RecyclerView.Adapter {
        /**
         * Sentinel payloads for notifyItemChanged; since Object.equals is identity, List.contains
         * finds only these exact instances.
         */
        private static final Object SELECT_PAYLOAD = new Object();
        private static final Object DESELECT_PAYLOAD = new Object();
        private final List<T> items;
        private final ItemSelectionListener<T> selectionListener;
        final ItemLoadListener clearListener;
        private final RecyclerView recyclerView;
        private boolean vertical;
        private final int selectedIconSize;
        private final int normalIconSize;
        /**
         * The close icon is drawn this many pixels smaller than the icon.
         */
        private final int closeIconDiff;
        private final int progressPadding;
        private final int padding;
        private final int contentPadding;

        public ItemPickerAdapter(final RecyclerView recyclerView,
                                 final boolean vertical,
                                 List<T> items_,
                                 final ItemSelectionListener<T> selectionListener,
                                 final ItemLoadListener clearListener) {
            items = new ArrayList<>(items_);
            this.selectionListener = selectionListener;
            this.clearListener = clearListener;
            this.recyclerView = recyclerView;
            this.vertical = false;
            final Resources resources = recyclerView.getContext().getResources();
            selectedIconSize = resources.getDimensionPixelSize(R.dimen.selected_icon_size);
            normalIconSize = resources.getDimensionPixelSize(R.dimen.normal_icon_size);
            closeIconDiff = resources.getDimensionPixelSize(R.dimen.close_icon_diff);
            progressPadding = resources.getDimensionPixelSize(R.dimen.progress_padding);
            padding = resources.getDimensionPixelSize(R.dimen.padding);
            contentPadding = resources.getDimensionPixelSize(R.dimen.padding);


        }

        @Override
        public final int getItemCount() {
            return items.size();
        }

        final T getItem(int position) {
            return items.get(position);
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The cell fills the cross axis and starts at normalIconSize along the scroll axis. A
            // bind or the animation later grows it to selectedIconSize for the selected item.
            final RecyclerView.LayoutParams layoutParams = vertical ?
                                                new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, normalIconSize) :
                                                new RecyclerView.LayoutParams(normalIconSize, ViewGroup.LayoutParams.MATCH_PARENT);

            final ImageView icon = new ImageView(parent.getContext());
            icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            final FrameLayout frameLayout = new FrameLayout(parent.getContext());
            frameLayout.setLayoutParams(layoutParams);
            frameLayout.addView(icon,
                                new FrameLayout.LayoutParams(normalIconSize, normalIconSize, Gravity.CENTER));

            final ProgressBar progressBar = new ProgressBar(parent.getContext());
            progressBar.setIndeterminate(true);
            progressBar.setIndeterminateDrawable(ContextCompat.getDrawable(parent.getContext(),
                                                                            R.drawable.mask_progress));
            progressBar.setPadding(progressPadding, progressPadding, progressPadding, progressPadding);
            progressBar.setBackgroundResource(R.drawable.mask_close_bg);
            // Children share one FrameLayout and are centered, so the progress spinner and close
            // icon draw over the icon.
            frameLayout.addView(progressBar,
                                new FrameLayout.LayoutParams(normalIconSize, normalIconSize, Gravity.CENTER));

            if (hasCloseIcon()) {
                final ImageView closeIcon = new ImageView(parent.getContext());
                closeIcon.setBackgroundResource(R.drawable.mask_close_icon_bg);
                // Starts hidden, and updateViewHolder shows it only on the selected cell. It is
                // added before the holder is built because SelectableViewHolder finds it by id.
                closeIcon.setVisibility(View.GONE);
                closeIcon.setId(R.id.mask_icon_close);
                frameLayout.addView(closeIcon,
                                    new FrameLayout.LayoutParams(normalIconSize,
                                                                 normalIconSize, Gravity.CENTER));
            }
            final SelectableViewHolder holder =
                    new SelectableViewHolder(frameLayout, icon, progressBar);

            frameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The adapter position can be NO_POSITION while an update is pending, so the
                    // layout position is tried next. If both are missing, the click is ignored.
                    int position = holder.getAdapterPosition();

                    if (position == RecyclerView.NO_POSITION) {
                        position = holder.getLayoutPosition();
                    }

                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    final T item = getItem(position);

                    if (!isClickable(item)) {
                        return;
                    }

                    final T selectedItem = getSelectedItem();

                    // With nothing selected, equals against null is false, so the tap selects, and
                    // deselect(null) then does nothing.
                    if (item.equals(selectedItem)) {
                        clearSelected(selectedItem, position);
                        if (clearListener != null) {
                            clearListener.onSelectionCleared();
                        }
                    } else {
                        // The old item is held in a local before selectItem runs. deselect
                        // therefore still targets it even if the listener changes what
                        // getSelectedItem returns.
                        selectItem(position, item, holder, false);
                        deselect(selectedItem);
                    }
                }
            });

            return holder;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
            final SelectableViewHolder viewHolder = (SelectableViewHolder) holder;
            updateViewHolder(viewHolder, position, payloads);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            final SelectableViewHolder holder = (SelectableViewHolder) viewHolder;
            // Null payloads mark a full bind, which sets both the icon image and its size.
            updateViewHolder(holder, position, null);
        }

        private void updateViewHolder(final SelectableViewHolder viewHolder,
                                      final int position,
                                      final List<Object> payloads) {
            final T item = getItem(position);

            // selection payloads only restyle the item; the icon and its size are left to the animation
            final boolean isPayloadUpdate = payloads != null &&
                    (payloads.contains(SELECT_PAYLOAD) || payloads.contains(DESELECT_PAYLOAD));

            // The selected state is asked of the subclass on every bind; the adapter itself stores
            // none.
            final T selectedItem = getSelectedItem();
            if (item.equals(selectedItem)) {
                viewHolder.icon.setBackgroundResource(getSelectedBackground());
                viewHolder.icon.setPadding(padding, padding, padding, padding);
                ViewUtils.setVisible(viewHolder.closeIcon, true);
            } else {
                viewHolder.icon.setBackgroundResource(getUnselectedBackground());
                // This local shadows the padding field, which the selected branch uses.
                final int padding = getUnselectedPadding();
                viewHolder.icon.setPadding(padding, padding, padding, padding);
                ViewUtils.setVisible(viewHolder.closeIcon, false);
            }

            if (!isPayloadUpdate) {
                bindIcon(item, viewHolder.icon);
                if (item.equals(selectedItem)) {
                    setIconSize(viewHolder, selectedIconSize);
                } else {
                    setIconSize(viewHolder, normalIconSize);
                }
            }

            // Evaluated on every bind, including payload ones, so any notifyItemChanged refreshes
            // the spinner.
            viewHolder.progressBar.setVisibility(isLoading(item) ? View.VISIBLE : View.INVISIBLE);
        }

        protected abstract void bindIcon(T item, ImageView icon);

        protected int getUnselectedPadding() {
            return 0;
        }

        /**
         * Read only when a cell is created, so changing the answer later does not alter existing
         * cells.
         */
        public boolean hasCloseIcon() {
            return false;
        }

        public boolean isLoading(final T item) {
            return false;
        }

        public boolean isClickable(final T item) {
            return true;
        }

        protected int getUnselectedBackground() {
            return R.drawable.mask_stroke_bg;
        }

        protected int getSelectedBackground() {
            return R.drawable.mask_selected_bg;
        }

        protected abstract T getSelectedItem();

        /**
         * Matches by equals and returns -1 when the item is absent.
         */
        public final int indexOfItem(T item) {
            return items.indexOf(item);
        }

        public List<T> getItems() {
            return items;
        }

        /**
         * The size animates only when the cell is on screen. The payload rebind then restyles the
         * background and close icon but leaves the size to the animation.
         */
        public final void deselect(final T selectedItem) {
            if (selectedItem != null) {
                final int index = indexOfItem(selectedItem);
                final SelectableViewHolder viewHolder =
                        (SelectableViewHolder) recyclerView.findViewHolderForAdapterPosition(index);
                if (viewHolder != null) {
                    animateIconSize(viewHolder, selectedIconSize, normalIconSize);
                }
                notifyItemChanged(index, DESELECT_PAYLOAD);
            }
        }

        /**
         * Order is listener first, then growth from normalIconSize to selectedIconSize on the
         * visible holder, then a payload rebind.
         */
        protected void selectItem(final int position,
                               final T item,
                               final SelectableViewHolder viewHolder,
                               boolean programmatically) {
            selectionListener.onSelected(item, position, programmatically);

            if (viewHolder != null) {
                animateIconSize(viewHolder, normalIconSize, selectedIconSize);
            }

            notifyItemChanged(position, SELECT_PAYLOAD);
        }

        /**
         * The listener receives null with the tapped position, after the old item has been
         * deselected.
         */
        protected void clearSelected(T selectedItem, int position) {
            deselect(selectedItem);
            selectionListener.onSelected(null, position, false);
        }

        /**
         * Runs for 100 ms, and each frame writes the current size through setIconSize, which
         * requests a new layout.
         */
        private void animateIconSize(final SelectableViewHolder holder, final int start, final int end) {
            final ValueAnimator animator = ValueAnimator.ofInt(start, end);
            animator.setDuration(100);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    setIconSize(holder, (Integer) valueAnimator.getAnimatedValue());
                }
            });
            animator.start();
        }

        /**
         * Resizes the cell along the scroll axis and the icon as a square, editing the layout
         * params in place. For example, iconSize 56 with closeIconDiff 8 makes the close icon 48.
         */
        final void setIconSize(SelectableViewHolder holder, int iconSize) {
            if (vertical) {
                holder.itemView.getLayoutParams().height = iconSize;
            } else {
                holder.itemView.getLayoutParams().width = iconSize;
            }

            holder.icon.getLayoutParams().width = iconSize;
            holder.icon.getLayoutParams().height = iconSize;

            if (holder.closeIcon != null) {
                int closeIconSize = iconSize - closeIconDiff;
                holder.closeIcon.getLayoutParams().width = closeIconSize;
                holder.closeIcon.getLayoutParams().height = closeIconSize;
            }

            holder.itemView.requestLayout();
        }
    }

    public final static class SelectableViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final View closeIcon;
        final ProgressBar progressBar;

        public SelectableViewHolder(View itemView, ImageView icon, ProgressBar progressBar) {
            super(itemView);

            // This is null when the adapter's hasCloseIcon is false, which is why setIconSize
            // checks for null.
            closeIcon = itemView.findViewById(R.id.mask_icon_close);
            this.icon = icon;
            this.progressBar = progressBar;
        }

    }
}
