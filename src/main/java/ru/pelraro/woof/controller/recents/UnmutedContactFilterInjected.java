/*
 * Bound UnmutedContactFilter: create stores the context and assigns the shared ContactsComponent
 * to contacts, and afterInject_ forwards to that component's afterInject_. RecentsManager2 builds
 * its main filter with create.
 */
package ru.pelraro.woof.controller.recents;

import android.content.Context;

import ru.pelraro.woof.controller.contacts.ContactsComponent;

public final class UnmutedContactFilterInjected
        extends UnmutedContactFilter {
    private Context context_;

    private UnmutedContactFilterInjected(final Context context) {
        org.androidannotations.api.a_2.Az();
        this.context_ = context;
    }

    public static UnmutedContactFilterInjected create(final Context context) {
        final UnmutedContactFilterInjected instance = new UnmutedContactFilterInjected(context);
        instance.contacts = ContactsComponent.getInstance(instance.context_);
        return instance;
    }

    /**
     * The cast assumes contacts is still the ContactsComponent that create assigned.
     */
    public final void afterInject_() {
        ((ContactsComponent) contacts).afterInject_();
    }
}
