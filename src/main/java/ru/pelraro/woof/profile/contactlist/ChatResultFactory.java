/*
 * Builds a chat result row view for the contact list's recycler. Each row fills the parent's width
 * and wraps its content height.
 */
package ru.pelraro.woof.profile.contactlist;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import ru.pelraro.woof.adapter.ViewFactory;
import ru.pelraro.woof.search.ui.ChatResultView_;

final class ChatResultFactory implements ViewFactory {

    final ContactListAdapter contactListAdapter;

    ChatResultFactory(ContactListAdapter contactListAdapter) {
        this.contactListAdapter = contactListAdapter;
    }

    @Override
    public View createView(ViewGroup parent) {
        View view = ChatResultView_.build(parent.getContext());
        // RecyclerView.LayoutParams are set here so the recycler gets its own params type, not the
        // parent group's defaults.
        view.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT
        ));
        return view;
    }
}
