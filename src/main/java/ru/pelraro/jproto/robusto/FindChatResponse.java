/*
 * Response to a chat search, holding the found chats as chat-info records; the list starts empty
 * rather than null, and the other search-state fields are private.
 */
package ru.pelraro.jproto.robusto;

import java.util.Collections;
import java.util.List;

public class FindChatResponse extends RobustoResponse {

    public List<GetChatInfoResponse> chats = Collections.emptyList();
    private String newTag;
    private boolean finish;
    private boolean restart;
}
