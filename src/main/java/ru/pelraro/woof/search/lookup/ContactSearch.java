package ru.pelraro.woof.search.lookup;

import android.content.Context;
import android.text.TextUtils;
import android.util.LongSparseArray;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.woof.controller.contacts.ContactsLoader;
import ru.pelraro.woof.util.PermissionUtils;

public class ContactSearch extends SearchTask {
    public ContactsLoader contactStore;
    public Context context;
    private boolean indexed;
    private final List<ContactEntry> contacts = new ArrayList();
    private final LongSparseArray<String> searchKeys = new LongSparseArray();

    @Override
    public final void search(int requestId, String searchTerm) {
        String term;
        if (!PermissionUtils.hasPermission(this.context, "android.permission.READ_CONTACTS")) {
            deliver(requestId, SearchResults.EMPTY);
        } else if (searchTerm != null) {
            term = searchTerm.trim().toLowerCase();
            if (!TextUtils.isEmpty(term)) {
                searchContacts(requestId, term);
            } else {
                deliver(requestId, SearchResults.EMPTY);
            }
        } else {
            term = null;
            if (TextUtils.isEmpty(term)) {
                deliver(requestId, SearchResults.EMPTY);
            } else {
                searchContacts(requestId, term);
            }
        }
    }

    void searchContacts(int requestId, String searchTerm) {
        if (!this.indexed) {
            this.contactStore.loadContacts(this.contacts);
            for (ContactEntry entry : this.contacts) {
                String name = entry.getName().trim();
                // Search key: the name and its transliteration, separated by a NUL character
                this.searchKeys.put(entry.id, (name + "\u0000" + net.gcardone.junidecode.Junidecode.unidecode(name)).toLowerCase());
            }
            this.indexed = true;
        }
        List<ContactEntry> contacts = this.contacts;
        SearchResults results = new SearchResults();
        String transliterated = net.gcardone.junidecode.Junidecode.unidecode(searchTerm);
        for (ContactEntry entry : contacts) {
            String key = this.searchKeys.get(entry.id);
            if (key != null && (key.contains(searchTerm) || key.contains(transliterated))) {
                results.addResult(entry);
            }
        }
        deliver(requestId, results);
    }

    void reset() {
        this.contacts.clear();
        this.indexed = false;
        this.searchKeys.clear();
        this.contactStore.clear();
    }

    @Override
    public final void destroy() {
        super.destroy();
        reset();
    }
}
