/*
 * Presence event variant that adds global flags, a user type defaulting to icq and an attached
 * phone number.
 */
package ru.pelraro.jproto.wim.dto.response.events;

@SuppressWarnings("FieldCanBeLocal")
public class MyInfoEvent extends PresenceEventBase {
    private int globalFlags;
    private UserType userType = UserType.icq;
    private String attachedPhoneNumber;
}
