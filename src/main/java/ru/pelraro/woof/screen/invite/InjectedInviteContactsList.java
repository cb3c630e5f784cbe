/*
 * Builds the invite contact list with its collaborators filled in. The list gets a new contacts
 * cache of its own and the process-wide BackgroundContactsLoader.
 */
package ru.pelraro.woof.screen.invite;

import android.content.Context;

import ru.pelraro.woof.util.ContactsProvider;

public final class InjectedInviteContactsList extends InviteContactsList {
    private Context context_;

    private InjectedInviteContactsList(Context context_) {
        org.androidannotations.api.a_2.Az();
        this.context_ = context_;
    }

    public static InjectedInviteContactsList create(Context context_) {
        InjectedInviteContactsList factory = new InjectedInviteContactsList(context_);
        // The cache is a ContactsProvider and the loader a BackgroundContactsLoader, and
        // InjectedInviteScreen.afterInject_ casts them back to these types.
        factory.contactsCache = ContactsProvider.createInstance(factory.context_);
        factory.loader = BackgroundContactsLoader.getInstance(factory.context_);
        return factory;
    }
}
