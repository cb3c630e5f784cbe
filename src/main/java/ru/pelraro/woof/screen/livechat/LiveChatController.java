/*
 * Holds the state of the create-live-chat list: the recents loader, the checked and filtered item
 * lists, the header item holder, the adapter, and the thread pool that runs the filtering.
 * LiveChatControllerInjected injects the loader, presenter and pool, and CreateLiveChatScreen_
 * builds the lists and the adapter.
 */
package ru.pelraro.woof.screen.livechat;

import java.util.List;

import ru.pelraro.util.concurrency.ThreadPool;
import ru.pelraro.woof.adapter.AsyncList;
import ru.pelraro.woof.adapter.EmptyViewHolder;
import ru.pelraro.woof.adapter.ItemAdapter;
import ru.pelraro.woof.chat.page.ChatItem;
import ru.pelraro.woof.chat.page.ListDataSource;
import ru.pelraro.woof.controller.recents.FilteredRecentsLoader;
import ru.pelraro.woof.controller.recents.UiRecent;

public class LiveChatController {
    FilteredRecentsLoader recents;
    EmptyViewHolder<ChatInfo2> headerView;
    ItemAdapter adapter;
    ThreadPool threadPool;
    LiveChatPresenter listPresenter;

    AsyncList<ChatItem<UiRecent>> filteredItems;
    ListDataSource<UiRecent> chatItems;

    /**
     * The screen implements this; onSelectionChanged receives the full checked list after each
     * toggle.
     */
    public interface ChatSelectionListener {
        void onSelectionChanged(List<UiRecent> recents);

        void onAddPhotoClicked();
    }
}
