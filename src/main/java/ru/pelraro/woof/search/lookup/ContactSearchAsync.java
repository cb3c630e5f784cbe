/*
 * ContactSearch variant that routes searchContacts and reset through the SHORT_TASK dispatch. The
 * lazy build of the contact list and search keys, and the clearing of them in reset, therefore go
 * the same way.
 */
package ru.pelraro.woof.search.lookup;

import android.content.Context;

import java.util.concurrent.Callable;

public final class ContactSearchAsync extends ContactSearch {
    public Context context_;

    public ContactSearchAsync(Context context_) {
        org.androidannotations.api.a_2.Az();
        this.context_ = context_;
    }

    // Runs directly when already on the SHORT_TASK serial, otherwise queues the call there.
    @Override
    public final void searchContacts(final int requestId, final String searchTerm) {
        if (org.androidannotations.api.a_2.ai("", "SHORT_TASK")) {
            super.searchContacts(requestId, searchTerm);
        } else {
            org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable() {
                @Override
                public final Object call() {
                    // The qualified super call runs ContactSearch's matching, not this override,
                    // which would dispatch again.
                    ContactSearchAsync.super.searchContacts(requestId, searchTerm);
                    return null;
                }
            }, "", 0, "", "SHORT_TASK", true));
        }
    }

    /**
     * Reached from ContactSearch.destroy after cancelled is set. It clears the contacts, the keys,
     * the indexed flag and the contactStore.
     */
    @Override
    public final void reset() {
        if (org.androidannotations.api.a_2.ai("", "SHORT_TASK")) {
            super.reset();
        } else {
            org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable() {
                @Override
                public final Object call() {
                    ContactSearchAsync.super.reset();
                    return null;
                }
            }, "", 0, "", "SHORT_TASK", true));
        }
    }
}
