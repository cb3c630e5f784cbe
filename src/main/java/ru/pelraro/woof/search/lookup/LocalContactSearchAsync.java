/*
 * LocalContactSearch variant that sends searchContacts and reset through the SHORT_TASK dispatch.
 * This way the contactKeys cache and the loaded contacts are filled and cleared by calls taking
 * the same route.
 */
package ru.pelraro.woof.search.lookup;

import android.content.Context;

import java.util.concurrent.Callable;

public final class LocalContactSearchAsync extends LocalContactSearch {
    public Context context_;

    public LocalContactSearchAsync(Context context_) {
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
                    // The qualified super call reaches LocalContactSearch's matching loop. Calling
                    // searchContacts here would loop back into this override.
                    LocalContactSearchAsync.super.searchContacts(requestId, searchTerm);
                    return null;
                }
            }, "", 0, "", "SHORT_TASK", true));
        }
    }

    /**
     * Also reached from destroy. Clearing contacts makes the next search load them again, because
     * searchContacts reloads when the list is empty.
     */
    @Override
    public final void reset() {
        if (org.androidannotations.api.a_2.ai("", "SHORT_TASK")) {
            super.reset();
        } else {
            org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable() {
                @Override
                public final Object call() {
                    LocalContactSearchAsync.super.reset();
                    return null;
                }
            }, "", 0, "", "SHORT_TASK", true));
        }
    }
}
