/*
 * Reply type for the mchat member requests: chat fields, a target and a ChatMethodResult status.
 */
package ru.pelraro.jproto.wim.dto.response;

import ru.pelraro.jproto.wim.WimResponse;

public class ChatMethodResponse extends WimResponse {

    private String chat_name;
    private String chat_id;
    private String Chat_name;
    private String target;

    public ChatMethodResult result;
}
