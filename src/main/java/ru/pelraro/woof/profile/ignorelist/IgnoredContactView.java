/*
 * Row in the ignore list: shows a contact through BaseContactResultView and switches between the
 * content and a progress indicator. On every bind the mode follows
 * ignoreController.isRemovingContact, so a recycled row shows progress only for a contact whose
 * removal is still pending.
 */
package ru.pelraro.woof.profile.ignorelist;

import android.content.Context;
import android.view.View;

import ru.pelraro.woof.controller.contacts.ContactsController;
import ru.pelraro.woof.dao.UiContact;
import ru.pelraro.woof.search.ui.BaseContactResultView;
import ru.pelraro.woof.widget.SmallProgressIndicator;

@SuppressWarnings("WeakerAccess")
class IgnoredContactView extends BaseContactResultView {
    ContactsController ignoreController;

    /**
     * Int constants for setMode; any other value leaves visibility unchanged.
     */
    public static final class Mode {
        public static final int IDLE = 1;
        public static final int PROGRESS = 2;
    }

    public final void bindItem(Object item) {
        bindContact((UiContact) item);
    }

    IgnoredContactView(Context context) {
        super(context);
    }

    View contentView;

    SmallProgressIndicator progressIndicator;

    int indicatorColor;

    UnblockListener clickListener;

    /**
     * Hides the subtitle and sets the indicator spinning indefinitely in indicatorColor;
     * progressIndicator must already be assigned.
     */
    final void init() {
        hideSubtitle();
        progressIndicator.setIndeterminate(true);
        progressIndicator.setColor(indicatorColor);
    }

    @Override
    public void bindContact(UiContact contact) {
        super.bindContact(contact);
        // Takes the mode from the controller rather than from the row's previous state, so it
        // stays correct when rows are recycled.
        setMode(ignoreController.isRemovingContact(contact) ? Mode.PROGRESS : Mode.IDLE);
    }

    public void setClickListener(UnblockListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setMode(int mode) {
        switch (mode) {
            case Mode.IDLE:
                contentView.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps each view's space, so the row keeps its size
                // when the mode changes.
                progressIndicator.setVisibility(View.INVISIBLE);
                break;
            case Mode.PROGRESS:
                contentView.setVisibility(View.INVISIBLE);
                progressIndicator.setVisibility(View.VISIBLE);
                break;
        }
    }
}
