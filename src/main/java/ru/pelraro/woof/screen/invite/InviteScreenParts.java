package ru.pelraro.woof.screen.invite;

import ru.pelraro.util.concurrency.ThreadPool;
import ru.pelraro.woof.adapter.AsyncList;
import ru.pelraro.woof.adapter.ItemAdapter;
import ru.pelraro.woof.chat.page.ChatItem;
import ru.pelraro.woof.chat.page.ListDataSource;
import ru.pelraro.woof.screen.invite.InviteContactsList.Contact2;

/**
 * Holder for the invite screen's collaborators, filled in by the injecting subclass.
 */
public class InviteScreenParts {

    public ThreadPool threadPool;
    public InviteContactsList contactsList;
    public ListDataSource<Contact2> selection;

    public AsyncList<ChatItem<Contact2>> contactItems;
    public ItemAdapter adapter;

    /**
     * Receives the number of selected contacts after each change.
     */
    public interface CountListener {
        void onCountChanged(int count);
    }
}
