/*
 * Event carrying a list of chat event data entries.
 */
package ru.pelraro.jproto.wim.dto.response.events;

import java.util.List;

public class MChatEvent extends Event {
    public List<ChatEventData> mchats;
}
