/*
 * Bound subclass of NonAgentRecentFilter. Its package-private constructor only stores the context,
 * and RecentsManager2.getInstance constructs it and assigns contacts afterwards.
 */
package ru.pelraro.woof.controller.recents;

import android.content.Context;

import ru.pelraro.woof.controller.contacts.ContactsComponent;

public final class NonAgentRecentFilterInjected
        extends NonAgentRecentFilter {
    /**
     * Package-private so RecentsManager2 can read it when looking up the ContactsComponent.
     */
    Context context_;

    NonAgentRecentFilterInjected(final Context context) {
        org.androidannotations.api.a_2.Az();
        this.context_ = context;
    }

    /**
     * Finishes the contacts component the filter reads, as UnmutedContactFilterInjected does.
     */
    public final void afterInject_() {
        ((ContactsComponent) contacts).afterInject_();
    }

}
