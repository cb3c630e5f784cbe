/*
 * Handles the presence reply for a nick that resolved to a user. The first profile becomes a
 * NickContact holding its aimId, display name and the searched nick. It is cached under the
 * looked-up sn and marked CONTACT or STRANGER depending on contactRepo. The results are then
 * delivered.
 */
package ru.pelraro.woof.search.lookup;

import java.util.List;

import ru.pelraro.jproto.wim.WimResponse;
import ru.pelraro.jproto.wim.dto.Profile;
import ru.pelraro.jproto.wim.dto.response.GetPresenceResponse;
import ru.pelraro.woof.controller.proto.ProtoClient;

final class NickSearchUserCallback implements ProtoClient.ProtoCallback {
    final NickSearch nickSearch;
    final String nick;
    final String sn;
    final int requestId;

    NickSearchUserCallback(NickSearch nickSearch, String nick, String sn, int requestId) {
        this.nickSearch = nickSearch;
        this.nick = nick;
        this.sn = sn;
        this.requestId = requestId;
    }

    @Override
    public final void onResponse(WimResponse wimResponse) {
        SearchResults results = new SearchResults();
        List<Profile> profiles = ((GetPresenceResponse) wimResponse).getProfiles();
        // With no profiles a new, empty SearchResults is delivered and nothing is cached, so the
        // next search for the nick asks again.
        if (!profiles.isEmpty()) {
            // Only the first profile is used; any others are ignored.
            Profile profile = profiles.get(0);
            NickContact contact = new NickContact(profile.aimId, profile.getDisplayName(), this.nick);
            this.nickSearch.nickCache.put(this.sn, contact);
            contact.presence = this.nickSearch.contactRepo.getContact(this.sn) != null ? NickContact.PresenceState.CONTACT : NickContact.PresenceState.STRANGER;
            results.addResult(contact);
        }
        this.nickSearch.deliver(this.requestId, results);
    }

    @Override
    public final void onError2() {
        // On error EMPTY is delivered for the same requestId.
        this.nickSearch.deliver(this.requestId, SearchResults.EMPTY);
    }
}
