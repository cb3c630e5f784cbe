/*
 * Reports the user's typing state in a chat to "im/setTyping", sending the chat id under "t"
 * together with the state.
 */
package ru.pelraro.jproto.wim.dto.request;

import ru.pelraro.jproto.http.FormField;
import ru.pelraro.jproto.wim.dto.response.SetTypingResponse;

public class SetTypingRequest extends ApiBasedRequest<SetTypingResponse> {
    @FormField("t")
    private String uin;
    private Typing typingStatus;

    public SetTypingRequest(String chatId, Typing typingStatus) {
        super("im/setTyping");
        this.uin = chatId;
        this.typingStatus = typingStatus;
    }

    /**
     * Typing states that can be reported, from none to typed.
     */
    public enum Typing {
        none,
        looking,
        typing,
        typed
    }
}
