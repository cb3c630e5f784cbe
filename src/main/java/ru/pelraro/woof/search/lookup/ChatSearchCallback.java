/*
 * Ties one FindChat request to its ChatSearch, keeping the requestId so the response or the finish
 * signal is delivered under the id of the search that sent it.
 */
package ru.pelraro.woof.search.lookup;

import ru.pelraro.jproto.robusto.FindChatResponse;
import ru.pelraro.jproto.robusto.RobustoCallback;

final class ChatSearchCallback implements RobustoCallback {
    final ChatSearch chatSearch;
    final int requestId;

    ChatSearchCallback(ChatSearch chatSearch, int requestId) {
        this.chatSearch = chatSearch;
        this.requestId = requestId;
    }

    @Override
    public final void onResult(Object o) {
        this.chatSearch.onChatsFound(this.requestId, (FindChatResponse) o);
    }

    @Override
    public final void onFinished(boolean z) {
        // The boolean is ignored, and EMPTY goes out for this requestId either way.
        this.chatSearch.deliver(this.requestId, SearchResults.EMPTY);
    }
}
