/*
 * Event carrying an aimId and a last message id.
 */
package ru.pelraro.jproto.wim.dto.response.events;

public class HiddenChatEvent extends Event {
    private String aimId;
    private long lastMsgId;
}
