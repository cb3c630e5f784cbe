/*
 * Removes a contact through "buddylist/removeBuddy" with allGroups set to true and no group id.
 * The group field is tied to allGroups through its annotation's dependsOn value.
 */
package ru.pelraro.jproto.wim.dto.request;

import ru.pelraro.jproto.http.FormField;
import ru.pelraro.jproto.wim.WimResponse;

public class RemoveBuddyRequest extends ApiBasedRequest<WimResponse> {
    private boolean allGroups = true;

    @FormField("buddy")
    private String buddyId;

    @FormField(value = "group", dependsOn = "allGroups")
    private String groupId;

    /**
     * Sets allGroups and groupId explicitly, even though allGroups already starts as true.
     */
    private RemoveBuddyRequest(String buddyId) {
        super("buddylist/removeBuddy");
        this.buddyId = buddyId;
        this.allGroups = true;
        this.groupId = null;
    }

    public RemoveBuddyRequest(String buddyId, byte dummy) {
        this(buddyId);
    }
}
