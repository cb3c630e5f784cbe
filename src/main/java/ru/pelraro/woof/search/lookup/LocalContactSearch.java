package ru.pelraro.woof.search.lookup;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import ru.pelraro.util.LoadResult;
import ru.pelraro.woof.controller.contacts.ChatSessionController;
import ru.pelraro.woof.dao.UiContact;
import ru.pelraro.woof.util.ContactsHelper;

public class LocalContactSearch extends SearchTask {
    private final Map<String, String> contactKeys = new HashMap();
    public ChatSessionController contactRepo;
    private final LoadResult<UiContact> contacts = new LoadResult();
    public ContactsHelper settings;

    @Override
    public final void search(int requestId, String searchTerm) {
        searchTerm = searchTerm != null ? searchTerm.trim().toLowerCase() : null;
        if (TextUtils.isEmpty(searchTerm)) {
            deliver(requestId, SearchResults.EMPTY);
        } else {
            searchContacts(requestId, searchTerm);
        }
    }

    void searchContacts(int requestId, String searchTerm) {
        SearchResults results = new SearchResults();
        if (this.contacts.isEmpty()) {
            this.contactRepo.loadContacts(this.contacts);
        }
        LoadResult<UiContact> contacts = this.contacts;
        String transliterated = net.gcardone.junidecode.Junidecode.unidecode(searchTerm);
        for (int i = 0; i < contacts.size && !this.cancelled.get(); i++) {
            UiContact uiContact = contacts.get(i);
            if (uiContact.getName() != null) {
                String str;
                String key = this.contactKeys.get(uiContact.getKey());
                if (key == null) {
                    str = uiContact.getName().trim();
                    // Search key: the name and its transliteration, separated by a NUL character
                    String key2 = (str + "\u0000" + net.gcardone.junidecode.Junidecode.unidecode(str)).toLowerCase();
                    this.contactKeys.put(uiContact.getKey(), key2);
                    str = key2;
                } else {
                    str = key;
                }
                if (str.contains(searchTerm) || str.contains(transliterated)) {
                    results.addContact(uiContact);
                }
            }
        }
        deliver(requestId, results);
    }

    void reset() {
        this.contactKeys.clear();
        this.contacts.clear();
    }

    @Override
    public final void destroy() {
        super.destroy();
        reset();
    }
}
