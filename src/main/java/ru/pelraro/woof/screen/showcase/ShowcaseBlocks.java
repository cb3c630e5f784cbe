/*
 * Holds the showcase page's parts, which are the chats adapter, the recents controller, the snap
 * widget and the bottom padding, and answers state queries over the two lists.
 * InjectedShowcaseController fills these fields, so every query here needs that setup to have run
 * first.
 */
package ru.pelraro.woof.screen.showcase;

import android.content.Context;

import ru.pelraro.woof.adapter.ItemAdapter;
import ru.pelraro.woof.adapter.ItemIdProvider;
import ru.pelraro.woof.chatjoin.Chat;
import ru.pelraro.woof.controller.recents.ContactsRecentsController;
import ru.pelraro.woof.controller.recents.UiRecent;
import ru.pelraro.woof.screen.snap.SnapWidget;

public class ShowcaseBlocks {
    public ShowcaseAdapter chatsAdapter;
    public ContactsRecentsController recentsAdapter;
    Context context;

    public ItemAdapter adapter;

    public SnapWidget snapController;

    /**
     * Chats are keyed by their id field, and all of them share view type 0.
     */
    public static final ItemIdProvider<Chat> itemKeyProvider = new ItemIdProvider<Chat>() {
        @Override
        public long getItemId(Chat item) {
            return item.id;
        }

        @Override
        public int getItemViewType(Chat item) {
            return 0;
        }
    };

    /**
     * True once the chats list has been delivered, from storage or the server.
     */
    public boolean isLoaded() {
        return chatsAdapter.loaded;
    }

    public boolean hasRecents() {
        return recentsAdapter.getItemCount() != 0;
    }

    public boolean hasChats() {
        return chatsAdapter.getItemCount() != 0;
    }

    public boolean chatsEmpty() {
        return chatsAdapter.getItemCount() == 0;
    }

    /**
     * Pixel size set by InjectedShowcaseController and added below each item by
     * BottomPaddingDecoration.
     */
    int bottomPadding;

    public interface ShowcaseListener extends SnapWidget.SnapSectionListener {
        void onChatClick(Chat item);
        void onChatAddClick(Chat item);
        void onRecentClick(UiRecent uiRecent);
    }
}
