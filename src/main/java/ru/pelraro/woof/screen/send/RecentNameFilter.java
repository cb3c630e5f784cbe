/*
 * Keeps a recent-chat item when the query appears in its name, lowercased with the default locale,
 * or in its recent's sn field; null items are rejected.
 */
package ru.pelraro.woof.screen.send;

import com.google.common.base.Predicate;

import java.util.Locale;

import ru.pelraro.woof.chat.page.ChatItem;
import ru.pelraro.woof.controller.recents.UiRecent;

public final class RecentNameFilter implements Predicate {
    final SendPresenter outer;
    final String query;

    public RecentNameFilter(SendPresenter outer, String query) {
        this.outer = outer;
        this.query = query;
    }

    @Override
    public final boolean apply(Object object) {
        ChatItem<?> item = (ChatItem) object;
        if (item != null) {

            UiRecent uiRecent = (UiRecent) item.getData();
            String sb = uiRecent.getName().toLowerCase(Locale.getDefault());
            // Only the name is lowercased, so the query must already be lowercase to match through
            // the name: "Anna" becomes "anna", which contains "ann" but not "Ann". The sn check is
            // case-sensitive.
            if (sb.contains(query) || uiRecent.recent.sn.contains(query)) {
                return true;
            }
        }
        return false;
    }
}
