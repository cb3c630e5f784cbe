/*
 * Request on the "preference/getPermitDeny" path, built on ApiBasedRequest rather than
 * RobustoMethod; its only constructor sets friendly to true.
 */
package ru.pelraro.jproto.robusto.methods;

import ru.pelraro.jproto.robusto.GetPermitDenyResponse;
import ru.pelraro.jproto.wim.dto.request.ApiBasedRequest;

public class GetPermitDeny extends ApiBasedRequest<GetPermitDenyResponse> {
    private final boolean friendly;

    public GetPermitDeny() {
        super("preference/getPermitDeny");
        friendly = true;
    }
}
