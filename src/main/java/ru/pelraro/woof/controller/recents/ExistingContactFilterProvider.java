/*
 * Builds an ExistingContactFilter bound to the shared ContactsComponent. create stores the context
 * and then assigns contacts, so the filter can only be obtained already bound. afterInject_
 * forwards to that component's own afterInject_.
 */
package ru.pelraro.woof.controller.recents;

import android.content.Context;

import ru.pelraro.woof.controller.contacts.ContactsComponent;

public final class ExistingContactFilterProvider
        extends ExistingContactFilter {
    private Context context_;

    private ExistingContactFilterProvider(final Context context) {
        org.androidannotations.api.a_2.Az();
        this.context_ = context;
    }

    public static ExistingContactFilterProvider create(final Context context) {
        final ExistingContactFilterProvider instance = new ExistingContactFilterProvider(context);
        // contacts is assigned after construction, so it is still null inside the constructor.
        instance.contacts = ContactsComponent.getInstance(instance.context_);
        return instance;
    }

    /**
     * Casts contacts back, so it fails if contacts was replaced by a different
     * ChatSessionController.
     */
    public final void afterInject_() {
        ((ContactsComponent) contacts).afterInject_();
    }
}
