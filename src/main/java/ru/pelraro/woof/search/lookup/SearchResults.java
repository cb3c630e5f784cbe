/*
 * Collects a search's hits in three lists: contacts, single results and chats. Each search fills
 * only the lists it needs. EMPTY is one shared instance whose add methods throw, so searches build
 * a new SearchResults whenever they have hits to add.
 */
package ru.pelraro.woof.search.lookup;

import ru.pelraro.util.LoadResult;
import ru.pelraro.woof.dao.UiContact;
import ru.pelraro.woof.chatjoin.Chat;

public class SearchResults {
    /**
     * Shared by every task and listener; any add call on it throws UnsupportedOperationException.
     */
    static final SearchResults EMPTY = new SearchResults() {
        @Override
        final void addContact(UiContact uiContact) {
            throw new UnsupportedOperationException("It's an empty readonly result");
        }

        @Override
        final void addResult(SearchResult searchResult) {
            throw new UnsupportedOperationException("It's an empty readonly result");
        }

        @Override
        public final void addChat(Chat chat) {
            throw new UnsupportedOperationException("It's an empty readonly result");
        }
    };
    /**
     * LoadResult lists that the add methods append to, in the order hits are added.
     */
    public final LoadResult<UiContact> contacts = new LoadResult();
    public final LoadResult<SearchResult> results = new LoadResult();
    public final LoadResult<Chat> chats = new LoadResult();

    void addContact(UiContact uiContact) {
        this.contacts.add(uiContact);
    }

    void addResult(SearchResult searchResult) {
        this.results.add(searchResult);
    }

    public void addChat(Chat chat) {
        this.chats.add(chat);
    }
}
