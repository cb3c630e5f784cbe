/*
 * Response carrying the ts, msgId, histMsgId and beforeHistMsgId values of a message.
 */
package ru.pelraro.jproto.wim.dto.response;

import ru.pelraro.jproto.wim.WimResponse;

public class MessageResponse extends WimResponse {
    public long ts;
    private String msgId;
    public long histMsgId;
    public long beforeHistMsgId;
}
