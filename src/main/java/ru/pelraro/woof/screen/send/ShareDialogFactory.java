/*
 * Builds the bottom sheet that lists share apps. createSheet wraps the items in a
 * ShareSheetAdapter, titles the sheet with the share string and forwards the sheet's dismissal to
 * the listener. Item taps reach the listener through the adapter, and icons load through
 * itemHandler, which must be set before rows are bound.
 */
package ru.pelraro.woof.screen.send;

import android.app.Activity;
import android.content.DialogInterface;

import java.util.List;

import life.o.R;

import ru.pelraro.woof.widget.bottomsheet.BottomSheet;

public class ShareDialogFactory {
    public interface ShareSheetListener {
        void onItemSelected(SharingItem item);
        void onDismiss();
    }

    // injected by InjectedShareSheetBuilder
    AppIconLoader itemHandler;

    public BottomSheet createSheet(Activity activity, List<SharingItem> items, final ShareSheetListener listener) {
        final ShareSheetAdapter adapter = new ShareSheetAdapter(this, items, listener);
        final BottomSheet.Builder builder = new BottomSheet.Builder(activity);
        builder.title = builder.context.getText(R.string.share);
        builder.adapter = adapter;
        builder.onDismissListener = new DialogInterface.OnDismissListener() {
            @Override public void onDismiss(DialogInterface dialog) {
                listener.onDismiss();
            }
        };
        // The sheet takes its context and theme from the builder, and BottomSheet.setup then
        // applies the title, adapter and dismiss listener.
        final BottomSheet sheet = new BottomSheet(builder.context, builder.theme);
        BottomSheet.setup(sheet, builder);
        return sheet;
    }
}
