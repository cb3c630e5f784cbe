/*
 * Queries "presence/get" for one contact, asking for capabilities, friendly name, presence icon
 * and member-directory data. The id is wrapped in a single-element set that is sent under the form
 * name "t" with the joined option.
 */
package ru.pelraro.jproto.wim.dto.request;

import java.util.Collections;
import java.util.Set;

import ru.pelraro.jproto.http.FormField;
import ru.pelraro.jproto.wim.dto.response.GetPresenceResponse;

public class GetPresenceRequest extends ApiBasedRequest<GetPresenceResponse> {
    private int capabilities = 1;
    private int friendly = 1;
    private int presenceIcon = 1;
    private int mdir = 1;

    @FormField(joined = true, value = "t")
    private Set<String> buddySns;

    /**
     * Private, so through the public constructor the set always holds exactly one id.
     */
    private GetPresenceRequest(Set<String> buddySns) {
        super("presence/get");
        this.buddySns = buddySns;
    }

    public GetPresenceRequest(String sn) {
        // Collections.singleton gives an immutable set, so the contact list cannot be changed
        // afterwards.
        this(Collections.singleton(sn));
    }
}
