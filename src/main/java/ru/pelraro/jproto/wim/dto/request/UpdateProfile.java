/*
 * Request to the memberDir/update path that stores the friendly name as one URL-encoded
 * friendlyName=... pair in the set field.
 */
package ru.pelraro.jproto.wim.dto.request;

import ru.pelraro.jproto.http.UrlEncoder;
import ru.pelraro.jproto.wim.WimResponse;

public class UpdateProfile extends ApiBasedRequest<WimResponse> {
    private String set;

    public UpdateProfile(String friendlyName) {
        super("memberDir/update");
        set = UrlEncoder.encode("friendlyName=" + friendlyName);
    }
}
