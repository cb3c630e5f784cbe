/*
 * Event carrying a list of buddy groups.
 */
package ru.pelraro.jproto.wim.dto.response.events;

import java.util.List;

public class BuddyListEvent extends Event {
    public List<BuddyGroup> groups;

    @Override
    public String toString() {
        return "BuddyListEvent{" +
                "groups=" + groups +
                '}';
    }
}
