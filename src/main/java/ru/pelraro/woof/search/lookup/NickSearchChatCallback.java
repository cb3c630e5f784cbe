/*
 * Handles the chat info for a nick that resolved to a chat. It builds a NickContact from the
 * chat's sn and name plus the searched nick, caches it, and sets presence to CONTACT when
 * contactRepo knows the sn, otherwise STRANGER. It then delivers that one result.
 */
package ru.pelraro.woof.search.lookup;

import ru.pelraro.jproto.robusto.GetChatInfoResponse;
import ru.pelraro.jproto.robusto.RobustoCallback;

final class NickSearchChatCallback implements RobustoCallback {
    final NickSearch nickSearch;
    final String nick;
    final String sn;
    final int requestId;

    NickSearchChatCallback(NickSearch nickSearch, String nick, String sn, int requestId) {
        this.nickSearch = nickSearch;
        this.nick = nick;
        this.sn = sn;
        this.requestId = requestId;
    }

    @Override
    public final void onResult(Object o) {
        GetChatInfoResponse chatInfo = (GetChatInfoResponse) o;
        SearchResults results = new SearchResults();
        NickContact contact = new NickContact(chatInfo.sn, chatInfo.name, this.nick);
        // The cache key is sn from the nick lookup, the one onNickInfo checks, not chatInfo.sn.
        this.nickSearch.nickCache.put(this.sn, contact);
        // The contact is cached before presence is set. Since the same object is stored, the cache
        // sees the value.
        contact.presence = this.nickSearch.contactRepo.getContact(this.sn) != null ? NickContact.PresenceState.CONTACT : NickContact.PresenceState.STRANGER;
        results.addResult(contact);
        this.nickSearch.deliver(this.requestId, results);
    }

    @Override
    public final void onFinished(boolean z) {
        // The boolean is ignored, and EMPTY is delivered for this requestId.
        this.nickSearch.deliver(this.requestId, SearchResults.EMPTY);
    }
}
