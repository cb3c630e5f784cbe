/*
 * Diff event whose child events each carry a type and a list of groups. getGroupsByType returns
 * the groups of the first child whose type matches.
 */
package ru.pelraro.jproto.wim.dto.response.events;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BuddyListDiffEvent extends Event {
    List<GroupInfoEvent> events;

    public static class GroupInfoEvent extends Event{
        private String type;
        private List<BuddyGroup> data = Collections.emptyList();
    }

    @Override
    public final void setChildEvents(List<Event> events) {
        this.events = new ArrayList<GroupInfoEvent>();
        for (Event event : events) {
            this.events.add((GroupInfoEvent)event);
        }
    }

    @Override
    public String toString() {
        return "BuddyListDiffEvent{" +
                "events=" + events +
                '}';
    }

    /**
     * Returns an empty list when no children were set or none matches. name must not be null,
     * because equals is called on it.
     */
    public final List<BuddyGroup> getGroupsByType(String name) {
        if (events != null) {
            for (GroupInfoEvent event : events) {
                if (name.equals(event.type)) {
                    return event.data;
                }
            }
        }
        return Collections.emptyList();
    }
}
