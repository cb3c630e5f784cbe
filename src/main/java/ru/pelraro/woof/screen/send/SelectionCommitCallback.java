/*
 * When the adapter's data is invalidated, unregisters the presenter's listenerRegistration. It
 * then passes the presenter's selected snap item to the listener, but only if there is one and it
 * is checked.
 */
package ru.pelraro.woof.screen.send;

import ru.pelraro.woof.adapter.ChatAdapterListener;
import ru.pelraro.woof.chat.page.ChatItem;
import ru.pelraro.woof.screen.snap.SnapItem;

public final class SelectionCommitCallback extends ChatAdapterListener<ChatItem<SnapItem>> {
    final SendPresenter outer;
    final SendPresenter.ShareTargetsListener listener;

    public SelectionCommitCallback(SendPresenter outer, SendPresenter.ShareTargetsListener listener) {
        this.outer = outer;
        this.listener = listener;
    }

    @Override
    public final void onInvalidated() {
        // The registration is dropped before the selection is read, whether or not a checked item
        // is found.
        outer.listenerRegistration.unregister();
        ChatItem selected = (ChatItem) outer.selectionState.selectedItem;
        if (selected != null && selected.isChecked()) {
            listener.onSnapSelected((SnapItem) selected.getData());
        }
    }
}
