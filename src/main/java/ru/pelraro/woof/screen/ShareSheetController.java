/*
 * Shows a bottom sheet of sharing targets for a chat text item and shares the text to whichever
 * target the user picks. share asks itemsProvider for targets and hands them to showSheet, which
 * keeps the created sheet in the sheet field until it is dismissed; the four package fields are
 * filled in from outside before use.
 */
package ru.pelraro.woof.screen;

import android.app.Activity;

import java.util.List;

import ru.pelraro.woof.chat.ChatSender;
import ru.pelraro.woof.screen.send.SharingItem;
import ru.pelraro.woof.screen.send.ShareDialogFactory;
import ru.pelraro.woof.screen.send.SharingController;
import ru.pelraro.woof.widget.bottomsheet.BottomSheet;

public class ShareSheetController {

    SharingController itemsProvider;
    ShareDialogFactory sheetFactory;
    Activity activity;
    BottomSheet sheet;

    public void share(final ChatSender.TextItem message) {
        showSheet(message, itemsProvider.getSharingTargets(message, -1));
    }

    void showSheet(final ChatSender.TextItem message, List<SharingItem> items) {
        // The listener shares only message.text, using the activity field as it is when the item
        // is picked, then closes the sheet.
        sheet = sheetFactory.createSheet(activity, items, new ShareDialogFactory.ShareSheetListener() {
            @Override
            public void onItemSelected(final SharingItem item) {
                new ChatSender.TextShare(message.text)
                        .share(activity, item);
                dismissSheet();
            }

            @Override
            public void onDismiss() {
                // Clears the field when the sheet closes by itself, so a later dismissSheet
                // returns false.
                ShareSheetController.this.sheet = null;
            }
        });
        sheet.show();
    }

    /**
     * Returns true only if a sheet was open; the field is cleared, so a second call returns false.
     */
    public final boolean dismissSheet() {
        boolean wasDismissed = false;
        if (sheet != null) {
            sheet.dismiss();
            sheet = null;
            wasDismissed = true;
        }

        return wasDismissed;
    }
}
