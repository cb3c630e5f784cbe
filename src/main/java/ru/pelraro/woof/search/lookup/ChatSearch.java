/*
 * Searches chats by name on the server. search trims the term, builds FindChatCriteria (with the
 * last known coordinates when there are any) and sends a FindChat request. Its ChatSearchCallback
 * hands the response and the requestId to onChatsFound, which turns each chat info into a Chat and
 * delivers the list. lastLocation is written by ChatSearchLocation and read at search time.
 * destroy marks the task cancelled and then clears chatCache.
 */
package ru.pelraro.woof.search.lookup;

import android.location.Location;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import ru.pelraro.jproto.robusto.FindChatResponse;
import ru.pelraro.jproto.robusto.GetChatInfoResponse;
import ru.pelraro.jproto.robusto.methods.FindChat;
import ru.pelraro.jproto.wim.dto.FindChatCriteria;
import ru.pelraro.woof.chat.ChatInfoMapper;
import ru.pelraro.woof.controller.proto.ProtoClient;
import ru.pelraro.woof.editor.LocationFinder;
import ru.pelraro.woof.chatjoin.Chat;
import ru.pelraro.woof.chatjoin.ChatStore;

public class ChatSearch extends SearchTask {
    /**
     * Keyed by sn. A cached Chat is reused as it is, so newer chat info for the same sn is not
     * applied again until reset clears the map.
     */
    private final Map<String, Chat> chatCache = new HashMap();
    public ProtoClient connection;
    public LocationFinder editor;
    /**
     * Atomic because location callbacks write it while searches read it. Null means no fix, and
     * the request then goes out without lat and lon.
     */
    final AtomicReference<Location> lastLocation = new AtomicReference(null);
    public ChatInfoMapper chatUpdater;
    public ChatStore chatStore;

    @Override
    public final void search(int requestId, String searchTerm) {
        searchTerm = searchTerm != null ? searchTerm.trim() : null;
        // The term is trimmed before the length check, so " ab " becomes "ab" (2 characters) and
        // gets EMPTY without any request.
        if (searchTerm == null || searchTerm.length() < 3) {
            deliver(requestId, SearchResults.EMPTY);
        } else {
            Location lastLocation = this.lastLocation.get();
            FindChatCriteria.Builder builder = new FindChatCriteria.Builder(searchTerm);
            if (lastLocation != null) {
                double lat = lastLocation.getLatitude();
                double lon = lastLocation.getLongitude();
                builder.lat = lat;
                builder.lon = lon;
            }
            ProtoClient connection = this.connection;
            FindChatCriteria criteria = new FindChatCriteria(builder);
            ChatSearchCallback callback = new ChatSearchCallback(this, requestId);
            // When there is no connection nothing is sent and nothing is delivered for this
            // requestId.
            if (connection.isConnected()) {
                connection.robustoClient.sendRequest(new FindChat(criteria), callback);
            }
        }
    }

    void reset() {
        this.chatCache.clear();
    }

    void onChatsFound(int requestId, FindChatResponse response) {
        List<GetChatInfoResponse> chatInfos = response.chats;
        SearchResults results = new SearchResults();
        for (GetChatInfoResponse chatInfo : chatInfos) {
            // A cancelled task stops building early, but deliver is still called. deliver itself
            // drops the results while cancelled is set.
            if (this.cancelled.get()) {
                break;
            }
            Chat chat = this.chatCache.get(chatInfo.sn);
            if (chat == null) {
                chat = new Chat(chatInfo.sn);
                this.chatUpdater.applyChatInfo(chat, chatInfo);
                this.chatCache.put(chatInfo.sn, chat);
            }
            results.addChat(chat);
        }
        deliver(requestId, results);
    }

    @Override
    public final void destroy() {
        super.destroy();
        reset();
    }
}
