/*
 * Keeps a RecyclerView strip of masks in step with a MaskController. The controller's mask list
 * feeds the adapter, its current mask marks the selected cell, and its availability check decides
 * which cells are clickable and which show as loading. setup must run before subscribe, which
 * relies on the attached adapter and keeps only one controller listener registered. selectNextMask
 * moves the selection to the next available mask after the current one. maskController is assigned
 * from outside, as MaskPickerInjector does.
 */
package ru.pelraro.woof.controller.masks;

import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

import ru.pelraro.event.listener.Subscription;
import ru.pelraro.woof.editor.GlideMaskListener;
import ru.pelraro.woof.editor.filters.ItemPickerBase;
import ru.pelraro.woof.util.ConnectionUtils;

public class MaskPicker extends ItemPickerBase<Mask> {

    public MaskController maskController;

    private ItemSelectionListener<Mask> itemSelectionListener;
    private ItemLoadListener itemLoadListener;
    /**
     * Held so that a later subscribe can unregister the previous listener.
     */
    public Subscription maskSubscription;

    /**
     * The listeners are stored before setUp because createAdapter passes these fields into the
     * MaskAdapter. If the adapter were created before they were assigned, it would receive nulls.
     */
    public final void setup(RecyclerView picker, ItemSelectionListener<Mask> selectionListener,
                      ItemLoadListener itemLoadListener) {
        this.itemSelectionListener = selectionListener;
        this.itemLoadListener = itemLoadListener;
        setUp(picker);
    }

    public final void subscribe() {
        // The adapter is dereferenced with no null check, so setup must already have attached one.
        // An empty adapter is rebuilt from the current list right away instead of waiting for a
        // controller event.
        if (recyclerView.getAdapter().getItemCount() == 0) {
            updateAdapter(recyclerView);
        }
        // Dropping the old subscription first stops repeated subscribe calls from stacking
        // listeners, each of which would rebuild the adapter on every event.
        if (maskSubscription != null) {
            maskSubscription.unregister();
        }
        maskSubscription = maskController.addListener(new MaskController.MaskChangeListener() {
            @Override
            public void onMasksUpdated() {
                updateAdapter(recyclerView);
            }

            @Override
            public void onMaskUnpacked() {
                updateAdapter(recyclerView);
            }

            @Override
            public void onMasksChanged() {
                // Here the existing adapter is only refreshed, not replaced, and a missing adapter
                // is ignored.
                MaskAdapter adapter = (MaskAdapter) recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Returns true after moving the selection to the first available mask after the current one.
     * Returns false when there is no current or default mask, no adapter is attached, or no later
     * available mask exists; the search does not wrap round. Example: with list [A, B, C], current
     * A, B unavailable and C available, the search starts at index 1, skips B and switches from A
     * to C. With current C it starts at index 3, the loop never runs, and the result is false.
     */
    public final boolean selectNextMask() {
        Mask current = maskController.getCurrentMask();
        boolean forward = true;
        if (current == null) {
            // The default mask only decides whether a search happens. Because forward becomes
            // false, it is never passed to switchSelection.
            current = maskController.getDefaultMask();
            forward = false;
        }

        if (current == null) {
            return false;
        }
        // The list is read fresh on each call. If current is no longer in it, indexOf returns -1,
        // so the forward search also starts at index 0.
        List<Mask> masks = maskController.getMaskList();
        // Without a current mask the search starts at the first mask
        int position = forward ? masks.indexOf(current) + 1 : 0;
        // The adapter is not used below; a missing one only makes the method return false.
        MaskAdapter adapter = (MaskAdapter) getRecyclerView().getAdapter();
        if (adapter == null) {
            return false;
        }
        while (position >= 0 && position < masks.size()) {
            Mask mask = masks.get(position);
            if (maskController.isAvailable(mask)) {
                switchSelection(forward ? current : null, mask);
                return true;
            }
            position += 1;
        }
        return false;
    }

    @Override
    public final List<Mask> getItemList() {
        return maskController.getMaskList();
    }

    @Override
    public final ItemPickerAdapter<Mask> createAdapter(RecyclerView recyclerView) {
        return new MaskAdapter(recyclerView, maskController, itemSelectionListener, itemLoadListener);
    }

    /**
     * Each cell reflects controller state at bind time: the selection comes from getCurrentMask,
     * clickable and loading are opposite results of isAvailable, and the icon comes from
     * getMaskUrl. Items arrive as Object and are cast to Mask.
     */
    public static final class MaskAdapter extends ItemPickerAdapter {

        private final MaskController controller;

        MaskAdapter(RecyclerView recyclerView, MaskController controller,
                    ItemSelectionListener<Mask> selectionListener,
                    ItemLoadListener itemLoadListener) {
            super(recyclerView, false,
                    controller.getMaskList(), selectionListener, itemLoadListener);
            this.controller = controller;
        }

        /**
         * Rebinds the cell of the given mask, so the strip shows the controller's current selection
         * for it.
         */
        public final void selectMask(Mask mask) {
            int index = indexOfItem(mask);
            if (index >= 0) {
                notifyItemChanged(index);
            }
        }

        @Override
        protected Mask getSelectedItem() {
            return controller.getCurrentMask();
        }

        @Override
        public boolean hasCloseIcon() {
            return true;
        }

        @Override
        public boolean isClickable(Object item) {
            Mask mask = (Mask) item;
            return controller.isAvailable(mask);
        }

        @Override
        public boolean isLoading(Object item) {
            Mask mask = (Mask) item;
            // Always the opposite of isClickable, so a mask that is not yet available shows as
            // loading and cannot be picked.
            return !controller.isAvailable(mask);
        }

        @Override
        protected void bindIcon(Object item, ImageView imageView) {
            Mask mask = (Mask) item;
            final String maskUrl = controller.getMaskUrl(mask);
            // The icon is loaded only when ConnectionUtils reports a connection; otherwise no
            // request is made and the ImageView is not touched. DiskCacheStrategy.RESULT caches
            // the transformed image, so the cache holds GlideMaskListener's output rather than the
            // raw download.
            if (ConnectionUtils.isOnline(imageView.getContext())) {
                Glide.with(imageView.getContext())
                        .load(maskUrl)
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .transform(new GlideMaskListener(imageView.getContext()))
                        .into(imageView);
            }
        }
    }
}
