/*
 * Named group of buddies with added and removed flags, held in lists by BuddyListEvent and by the
 * diff group events.
 */
package ru.pelraro.jproto.wim.dto.response.events;

import java.util.List;

public class BuddyGroup {
    private String name;
    public List<Buddy> buddies;
    private boolean added;
    private boolean removed;
    private String service;

    @Override
    public String toString() {
        // The text form shows the name, both flags and the buddies, but not service.
        return "BuddyGroup{" +
                "name='" + name + '\'' +
                ",added=" + added +
                ", removed=" + removed + 
                "buddies=" + buddies +
                '}';
    }
}
