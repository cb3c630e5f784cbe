/*
 * Closes the current session by sending a GET to "aim/endSession" under the web API base, with the
 * session id filled in from the network right before the query string is built.
 */
package ru.pelraro.jproto.wim.dto.request;

import ru.pelraro.jproto.http.FormField;
import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.jproto.wim.WimRequest;
import ru.pelraro.jproto.wim.dto.response.EndSessionResponse;

public class EndSessionRequest extends WimRequest<EndSessionResponse> {
    @FormField("aimsid")
    private String aimsid;

    @Override
    public final String getUrl(WimNetwork wimNetwork) {
        // Set first so that the query string carries the live session id.
        this.aimsid = wimNetwork.aimsid;
        return wimNetwork.getWebApiBaseUrl() + "aim/endSession?" + wimNetwork.wimContext.getRequestBuilder().buildQueryString(this);
    }
}
