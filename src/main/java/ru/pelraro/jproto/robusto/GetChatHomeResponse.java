/*
 * Response carrying a list of chats as chat-info records, starting as an empty list rather than
 * null.
 */
package ru.pelraro.jproto.robusto;

import java.util.Collections;
import java.util.List;

public class GetChatHomeResponse extends RobustoResponse {

    public List<GetChatInfoResponse> chats = Collections.emptyList();
}
