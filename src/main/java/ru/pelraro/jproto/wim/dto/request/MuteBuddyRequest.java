/*
 * Mutes a contact through "buddylist/Mute", sending the contact id and whether the mute is
 * eternal.
 */
package ru.pelraro.jproto.wim.dto.request;

import ru.pelraro.jproto.wim.WimResponse;

public class MuteBuddyRequest extends ApiBasedRequest<WimResponse> {
    private String buddy;
    private boolean eternal;

    public MuteBuddyRequest(String sn, boolean eternal) {
        super("buddylist/Mute");
        this.buddy = sn;
        this.eternal = eternal;
    }
}
