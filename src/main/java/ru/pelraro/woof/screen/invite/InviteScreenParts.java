package ru.pelraro.woof.screen.invite;

import ru.pelraro.util.concurrency.ThreadPool;
import ru.pelraro.woof.adapter.AdapterBuilder;
import ru.pelraro.woof.adapter.AsyncList;
import ru.pelraro.woof.adapter.ItemDecorator;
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

    /**
     * Builds the contact list: every row reports its check box to the selection, and the listener
     * hears the selected count, first 0. Filtering runs on the short-task thread.
     */
    public final void init(final CountListener countListener) {
        selection = new ListDataSource<>(contactsList);
        contactItems = new AsyncList<>(selection, threadPool.getShortTaskThread());
        AdapterBuilder builder = new AdapterBuilder();
        AdapterBuilder.ItemBuilder rows = builder.builder()
                .addFactory(0, new InviteContactViewFactory(this, new InviteSelectionListener(this, countListener)));
        rows.identifier = new InviteContactIdProvider(this);
        rows.source = contactItems;
        rows.setBinder(new ItemDecorator()).attach();
        adapter = builder.build();
        countListener.onCountChanged(0);
    }

    /**
     * Keeps the contacts whose lowercased name or phone holds the query; an empty query shows all.
     */
    public final void search(String query) {
        contactItems.setFilter(query.isEmpty() ? null : new InviteContactFilter(this, query));
    }
}
