/*
 * Builds address book contact rows for the contact list's recycler. Each new view gets the invite
 * listener, so its invite action reaches the caller. Rows fill the parent's width and wrap their
 * content height. The adapter reference is kept but not read in this class.
 */
package ru.pelraro.woof.profile.contactlist;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import ru.pelraro.woof.adapter.ViewFactory;
import ru.pelraro.woof.search.ui.ABContactResultView;
import ru.pelraro.woof.search.ui.ABContactResultView_;
import ru.pelraro.woof.search.ui.InviteContactListener;

final class ContactResultFactory implements ViewFactory {
    final ContactListAdapter contactListAdapter;
    final InviteContactListener inviteContactListener;

    ContactResultFactory(ContactListAdapter contactListAdapter,
                         InviteContactListener inviteContactListener) {
        this.contactListAdapter = contactListAdapter;
        this.inviteContactListener = inviteContactListener;
    }

    @Override
    public View createView(ViewGroup parent) {
        ABContactResultView view = ABContactResultView_.build(parent.getContext());
        // The listener is set once per created view; a recycled view keeps it, so binding need not
        // set it again.
        view.setOnInviteContactClickListener(inviteContactListener);
        // These recycler params make the row full width with a height set by its content.
        view.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT
        ));
        return view;
    }
}
