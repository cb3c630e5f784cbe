/*
 * Base of every event type, holding a sequence number and the event's EventType.
 */
package ru.pelraro.jproto.wim.dto.response.events;

import java.util.List;

public abstract class Event {
    private int seqNum;
    public EventType eventType;

    @Override
    public String toString() {
        return "Event{" +
                "seqNum=" + seqNum +
                ", eventType='" + eventType + '\'' +
                '}';
    }

    /**
     * Does nothing by default; BuddyListDiffEvent overrides it to store its children.
     */
    public void setChildEvents(List<Event> childEvents) {

    }
}
