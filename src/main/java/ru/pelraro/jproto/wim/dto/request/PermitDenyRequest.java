/*
 * Fixes the endpoint "preference/setPermitDeny" and adds no fields of its own; subclasses supply
 * the fields to change.
 */
package ru.pelraro.jproto.wim.dto.request;

import ru.pelraro.jproto.wim.WimResponse;

public class PermitDenyRequest extends ApiBasedRequest<WimResponse> {
    public PermitDenyRequest() {
        super("preference/setPermitDeny");
    }
}
