/*
 * Base for session-bound API calls: it keeps an endpoint path and, when the URL is requested,
 * stamps the current session id into the aimsid form field and then appends this object's fields
 * as a query string to the network's web API base URL.
 */
package ru.pelraro.jproto.wim.dto.request;

import ru.pelraro.jproto.http.FormField;
import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.jproto.wim.WimRequest;
import ru.pelraro.jproto.wim.WimResponse;

public class ApiBasedRequest<TResponse extends WimResponse> extends WimRequest<TResponse> {
    @FormField("aimsid")
    private String aimsid;
    private transient String path;

    /**
     * The path is relative to the web API base, for example "presence/get".
     */
    public ApiBasedRequest(String path) {
        this.path = path;
    }

    @Override
    public String getUrl(WimNetwork wimNetwork) {
        // The session id is copied from the network on every call, before the query string is
        // built, so the URL always carries the session that is current at send time.
        aimsid = wimNetwork.aimsid;
        // Example: with the path "buddylist/hideChat", the result is the base URL, then
        // "buddylist/hideChat?", then the builder's query string.
        return wimNetwork.getWebApiBaseUrl() + path + "?" + wimNetwork.wimContext.getRequestBuilder().buildQueryString(this);
    }
}
