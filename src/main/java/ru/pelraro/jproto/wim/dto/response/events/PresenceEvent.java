/*
 * Presence entry for one contact that adds user type, capabilities and service to the shared
 * presence fields; GetPresenceResponse reads its profile and aimId.
 */
package ru.pelraro.jproto.wim.dto.response.events;

import java.util.List;

@SuppressWarnings("FieldCanBeLocal")
public class PresenceEvent extends PresenceEventBase implements IcqContactInfo {
    private UserType userType = UserType.icq;
    private List<String> capabilities;
    private String service;

    @Override
    public String toString() {
        // Prints its own fields and inherited ones, then appends Event's text with seqNum and
        // eventType.
        return "PresenceEvent{" +
                "aimId='" + aimId + '\'' +
                ", friendly='" + friendly + '\'' +
                ", abContactName='" + abContactName + '\'' +
                ", state='" + state + '\'' +
                ", userType='" + userType + '\'' +
                ", largeIconId='" + largeIconId + '\'' +
                ", service='" + service + '\'' +
                ", " + super.toString() +
                '}';
    }
}
