/*
 * Hides a chat through "buddylist/hideChat", passing the contact id and the last event id as the
 * fields buddy and lastMsgId.
 */
package ru.pelraro.jproto.wim.dto.request;

import ru.pelraro.jproto.wim.WimResponse;

public class HideChatRequest extends ApiBasedRequest<WimResponse> {
    private String buddy;
    private long lastMsgId;

    public HideChatRequest(String sn, long lastEventId) {
        super("buddylist/hideChat");
        this.buddy = sn;
        this.lastMsgId = lastEventId;
    }
}
