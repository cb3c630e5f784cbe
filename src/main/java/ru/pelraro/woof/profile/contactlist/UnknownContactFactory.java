/*
 * Builds unknown contact rows for the recycler. Each view gets the click listener, which then
 * handles its click, add and delete actions. Rows fill the parent's width and wrap their height.
 */
package ru.pelraro.woof.profile.contactlist;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import ru.pelraro.woof.adapter.ViewFactory;

final class UnknownContactFactory implements ViewFactory {

    final ContactListAdapters contactListAdapters;
    final UnknownContactClickListener unknownContactClickListener;

    UnknownContactFactory(ContactListAdapters contactListAdapters, final UnknownContactClickListener unknownContactClickListener) {
        this.contactListAdapters = contactListAdapters;
        this.unknownContactClickListener = unknownContactClickListener;
    }

    @Override
    public View createView(ViewGroup parent) {
        UnknownContactView view = UnknownContactView_.build(parent.getContext());
        // The listener is set once at creation and kept through recycling; the screen's listener
        // reads the bound data at click time.
        view.setClickListener(unknownContactClickListener);
        view.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT
        ));
        return view;
    }
}
