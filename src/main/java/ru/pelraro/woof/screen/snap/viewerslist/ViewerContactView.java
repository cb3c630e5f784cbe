/*
 * Renders one viewer row with an avatar, title, subtitle and a right-hand control that shows an
 * add button, a progress indicator or nothing. bindContact picks the control's mode from two
 * controllers, and setMode applies it. The owning screen also calls setMode directly around add
 * requests. Add-button clicks are reported through the ViewerActionListener that the screen sets.
 */
package ru.pelraro.woof.screen.snap.viewerslist;

import android.content.Context;
import android.widget.ImageView;

import ru.pelraro.woof.controller.contacts.ChatSessionController;
import ru.pelraro.woof.controller.contacts.ContactsController;
import ru.pelraro.woof.dao.UiContact;
import ru.pelraro.woof.search.ui.BaseContactResultView;
import ru.pelraro.woof.widget.SmallProgressIndicator;

public class ViewerContactView extends BaseContactResultView {
    SmallProgressIndicator progressIndicator;
    ImageView addButton;
    ContactsController contactController;

    ChatSessionController requestTracker;

    ViewersListScreen.ViewerActionListener clickListener;

    protected ViewerContactView(final Context context) {
        super(context);
    }

    @Override
    public void bindContact(UiContact contact) {
        super.bindContact(contact);
        // A contact already in the list hides the add button, an add in flight shows the progress
        // indicator
        if (requestTracker.getContact(contact.getKey()) != null) {
            setMode(Mode.HIDDEN);
        } else if (contactController.isAddingContact(contact.getKey())) {
            setMode(Mode.PROGRESS);
        } else {
            setMode(Mode.ADD);
        }
    }

    /**
     * Values other than the three modes fall through the switch and leave both views as they were.
     * Only ADD re-enables the button; PROGRESS and HIDDEN leave its enabled state untouched.
     */
    public void setMode(int mode) {
        switch (mode) {
            case Mode.ADD:
                addButton.setVisibility(VISIBLE);
                progressIndicator.setVisibility(INVISIBLE);
                addButton.setEnabled(true);
                break;
            case Mode.PROGRESS:
                addButton.setVisibility(INVISIBLE);
                progressIndicator.setVisibility(VISIBLE);
                break;
            case Mode.HIDDEN:
                addButton.setVisibility(INVISIBLE);
                progressIndicator.setVisibility(INVISIBLE);
                break;
        }
    }

    @SuppressWarnings("WeakerAccess")
    public static final class Mode {
        public final static int ADD = 1;
        public final static int PROGRESS = 2;
        public static final int HIDDEN = 3;

        /**
         * Returns a copy, so callers cannot alter MODES.
         */
        public static int[] values() {
            return MODES.clone();
        }

        private Mode() {
        }

        private static final int[] MODES = new int[]{ADD, PROGRESS, HIDDEN};
    }

    /**
     * The listener is read at click time, so it may be set after the row's views are bound.
     */
    public void setClickListener(final ViewersListScreen.ViewerActionListener clickListener) {
        this.clickListener = clickListener;
    }

}
