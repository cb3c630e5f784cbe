package ru.pelraro.woof.profile.contactlist;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import ru.pelraro.woof.controller.contacts.ContactsController;
import ru.pelraro.woof.controller.recents.UiRecent;
import ru.pelraro.woof.search.ui.BaseContactResultView;

/**
 * Row for a recent chat with someone not in the contact list: add and remove buttons, replaced by
 * a state label once the row is added or removed.
 */
public class UnknownContactView extends BaseContactResultView<UiRecent> {

    /**
     * Int constants. setMode ignores any other value.
     */
    public static final class Mode {
        public static final int DEFAULT = 1;
        public static final int ADDED = 2;
        public static final int REMOVED = 3;
    }

    View addView;
    View removeView;
    TextView stateView;
    UnknownContactClickListener clickListener;
    ContactsController contactController;

    UnknownContactView(Context context) {
        super(context);
    }

    /**
     * A rebound row shows its recent's state: "Added" while its add is sent or once the server
     * took it, else its buttons.
     */
    @Override
    public void bindContact(UiRecent recent) {
        super.bindContact(recent);
        String sn = recent.getKey();
        setMode(contactController.isAddingContact(sn) || contactController.isContactAdded(sn) ? Mode.ADDED : Mode.DEFAULT);
    }

    public void setClickListener(UnknownContactClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setMode(int mode) {
        switch (mode) {
            case Mode.DEFAULT:
                addView.setVisibility(View.VISIBLE);
                removeView.setVisibility(View.VISIBLE);
                stateView.setVisibility(View.GONE);
                break;
            case Mode.ADDED:
            case Mode.REMOVED:
                addView.setVisibility(View.GONE);
                removeView.setVisibility(View.GONE);
                stateView.setText(mode == Mode.ADDED ? life.o.R.string.unknown_contact_added : life.o.R.string.unknown_contact_removed);
                stateView.setVisibility(View.VISIBLE);
                break;
        }
    }
}
