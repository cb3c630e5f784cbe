/*
 * Forwards a click on a sheet row to the adapter's ShareSheetListener, passing the item bound to
 * that row.
 */
package ru.pelraro.woof.screen.send;

import android.view.View;

final class ShareSheetItemClickListener implements View.OnClickListener {
    final ShareSheetAdapter outer;
    final SharingItem item;

    ShareSheetItemClickListener(ShareSheetAdapter outer, SharingItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        outer.listener.onItemSelected(item);
    }
}
