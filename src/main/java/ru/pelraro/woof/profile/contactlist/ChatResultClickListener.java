/*
 * Click binder for chat result rows in the contact list. It treats the clicked view as a
 * ChatResultView and passes the data bound to that view to the item click listener. The adapter
 * reference is stored but not read here.
 */
package ru.pelraro.woof.profile.contactlist;

import android.view.View;

import ru.pelraro.woof.adapter.ClickBinder;
import ru.pelraro.woof.search.ui.ChatResultView;

final class ChatResultClickListener extends ClickBinder {

    final ContactListAdapter contactListAdapter;
    final ItemClickListener itemClickListener;

    ChatResultClickListener(ContactListAdapter contactListAdapter, ItemClickListener itemClickListener) {
        this.contactListAdapter = contactListAdapter;
        this.itemClickListener = itemClickListener;
    }

    @Override
    protected void onItemClick(View v) {
        // The cast assumes this binder is attached only to views built as ChatResultView.
        ChatResultView chatResultView = (ChatResultView) v;
        itemClickListener.onItemClick(chatResultView.getBoundData());
    }
}
