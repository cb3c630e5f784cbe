package ru.pelraro.woof.screen.invite;

import com.google.common.base.Predicate;

import java.util.Locale;

import ru.pelraro.woof.chat.page.ChatItem;
import ru.pelraro.woof.screen.invite.InviteContactsList.Contact2;

/**
 * Keeps the list rows whose contact matches a search query. InviteScreenParts.search installs it.
 */
public final class InviteContactFilter implements Predicate {
    final InviteScreenParts parts;
    final String query;

    public InviteContactFilter(InviteScreenParts parts, String query) {
        this.parts = parts;
        this.query = query;
    }

    @Override
    public final boolean apply(Object input) {
        ChatItem<Contact2> item = (ChatItem<Contact2>) input;
        // A null row never matches.
        if (item == null) return false;
        Contact2 contact = item.getData();
        // Only the name is lowercased, with the default locale. The query and the phone are
        // compared as given, so "ann" matches "Anna", and "+7" matches a phone that holds "+7".
        return contact.name.toLowerCase(Locale.getDefault()).contains(query)
                || contact.phone.contains(query);
    }
}
