/*
 * Resolves a typed nick to one account. search trims the text and needs at least three characters;
 * searchNick then sends a NickInfoRequest, and onNickInfo works from the returned sn and type. A
 * NickContact already cached for that sn is delivered at once. Otherwise type "user" asks for
 * presence through NickSearchUserCallback and type "chat" asks for chat info through
 * NickSearchChatCallback; both callbacks fill nickCache and deliver.
 */
package ru.pelraro.woof.search.lookup;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import ru.pelraro.jproto.wim.WimResponse;
import ru.pelraro.jproto.wim.dto.request.NickInfoRequest;
import ru.pelraro.jproto.wim.dto.response.NickInfoResponse;
import ru.pelraro.woof.controller.contacts.ChatSessionController;
import ru.pelraro.woof.controller.proto.ProtoClient;

public class NickSearch extends SearchTask {
    public ProtoClient connection;
    public ChatSessionController contactRepo;
    /**
     * Package-visible because both callbacks write it. Keyed by the sn from the nick lookup.
     */
    final Map<String, NickContact> nickCache = new HashMap();

    @Override
    public final void search(int requestId, String searchText) {
        searchText = searchText != null ? searchText.trim() : null;
        if (searchText == null || searchText.length() < 3) {
            deliver(requestId, SearchResults.EMPTY);
        } else {
            searchNick(requestId, searchText);
        }
    }

    void searchNick(final int requestId, final String nick) {
        ProtoClient protoClient = this.connection;
        // The callback captures requestId and nick, so the response goes on to onNickInfo for the
        // original search.
        ProtoClient.ProtoCallback callback = new ProtoClient.ProtoCallback() {
            @Override
            public final void onResponse(WimResponse response) {
                NickSearch.this.onNickInfo(requestId, (NickInfoResponse) response, nick);
            }

            @Override
            public final void onError2() {
                NickSearch.this.deliver(requestId, SearchResults.EMPTY);
            }
        };
        // Without a connection no request is sent and nothing is delivered for this requestId.
        if (protoClient.isConnected()) {
            protoClient.sendRequestWithResult(new NickInfoRequest(nick), callback);
        }
    }

    void onNickInfo(int requestId, NickInfoResponse infoResponse, String nick) {
        // A null or empty sn means the nick did not resolve, so EMPTY is delivered.
        if (TextUtils.isEmpty(infoResponse.sn)) {
            deliver(requestId, SearchResults.EMPTY);
            return;
        }
        String sn = infoResponse.sn;
        boolean found = false;
        NickContact contact = this.nickCache.get(sn);
        if (contact != null) {
            SearchResults results = new SearchResults();
            results.addResult(contact);
            deliver(requestId, results);
            found = true;
        }
        if (!found) {
            // A type other than "user" or "chat" leads to no request and no delivery for this
            // requestId.
            if ("user".equals(infoResponse.type)) {
                this.connection.requestPresence(sn, new NickSearchUserCallback(this, nick, sn, requestId));
            } else if ("chat".equals(infoResponse.type)) {
                // Chat info is requested with null and 0 as the middle arguments, passed on
                // unchanged.
                this.connection.requestChatInfo(sn, null, Integer.valueOf(0), new NickSearchChatCallback(this, nick, sn, requestId));
            }
        }
    }
}
