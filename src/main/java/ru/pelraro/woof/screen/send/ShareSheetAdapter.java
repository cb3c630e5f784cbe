/*
 * Shows the share items in the bottom sheet's list. Each row is inflated from the sharing item
 * layout, gets its icon loaded by the factory's itemHandler from the item's package name and its
 * title from the item's name, and sends taps to the listener through a
 * ShareSheetItemClickListener. The adapter reads the given list directly and keeps no copy of its
 * own.
 */
package ru.pelraro.woof.screen.send;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import life.o.R;

import ru.pelraro.woof.widget.bottomsheet.BottomSheet;

final class ShareSheetAdapter extends RecyclerView.Adapter {

    final ShareDialogFactory outer;
    final List items;
    final ShareDialogFactory.ShareSheetListener listener;

    ShareSheetAdapter(ShareDialogFactory outer, List items, ShareDialogFactory.ShareSheetListener listener) {
        this.outer = outer;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup root, int j) {
        final LayoutInflater layoutInflater = LayoutInflater.from(root.getContext());
        // attachToRoot is false because RecyclerView adds the row view itself.
        final View itemView = layoutInflater.inflate(R.layout.sharing_sheet_item, root, false);
        return new BottomSheet.ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        final BottomSheet.ItemViewHolder holder2 = (BottomSheet.ItemViewHolder) holder;
        final SharingItem item = (SharingItem) this.items.get(i);
        outer.itemHandler.load(item.package_name, holder2.icon);
        holder2.title.setText(item.name);
        // A new click listener on each bind ties a recycled row to the item it now shows.
        holder2.itemView.setOnClickListener(new ShareSheetItemClickListener(this, item));
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }
}
