/*
 * Builds a contact-add call for the "buddylist/addBuddy" endpoint: it always targets the "General"
 * group with pre-authorization and the authorization message "!", and takes the contact's id and
 * nickname from a ContactAddInfo.
 */
package ru.pelraro.jproto.wim.dto.request;

import ru.pelraro.jproto.wim.dto.ContactAddInfo;
import ru.pelraro.jproto.wim.dto.response.AddBuddyResponse;

public class AddBuddyRequest extends ApiBasedRequest<AddBuddyResponse> {
    private final String group = "General";
    private final boolean preAuthorized = true;
    private final String authorizationMsg = "!";
    private final String buddy;
    private final String nick;

    /**
     * Copies only the sn and nick fields of the contact info, so the caller must pass a non-null
     * object.
     */
    public AddBuddyRequest(ContactAddInfo contactAddInfo) {
        super("buddylist/addBuddy");
        this.buddy = contactAddInfo.sn;
        this.nick = contactAddInfo.nick;
    }
}
