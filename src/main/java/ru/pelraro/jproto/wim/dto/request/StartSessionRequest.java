/*
 * Opens a session with a signed POST to the startSession endpoint. The constructor gathers the
 * token, device id, push data, event and presence field lists, the capability strings and the
 * locale, next to fixed client settings. createRequest then adds the client name as k, asks the
 * request builder for the query string of all the fields, and signs it with signUrl for POST
 * before wrapping it in a form body. The annotations rename the token to "a" and the time stamp to
 * "ts".
 */
package ru.pelraro.jproto.wim.dto.request;

import java.util.List;

import okhttp3.RequestBody;

import ru.pelraro.jproto.http.FormBody;
import ru.pelraro.jproto.http.FormField;
import ru.pelraro.jproto.http.UrlEncoder;
import ru.pelraro.jproto.wim.Capabilities;
import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.jproto.wim.WimRequest;
import ru.pelraro.jproto.wim.dto.response.StartSessionResponse;
import ru.pelraro.jproto.wim.parser.RequestBuilder;

public class StartSessionRequest extends WimRequest<StartSessionResponse> {
    /**
     * Empty until createRequest fills it from the context, so a query string built from this
     * object elsewhere lacks the client name.
     */
    private String k;
    private final String clientName = "Android%20ChatApp";
    private final String clientVersion = "1.0";
    private final int rawMsg = 0;
    private final int mobile = 1;
    /**
     * 31,536,000 seconds, that is one year.
     */
    private final long sessionTimeout = 365 * 24 * 60 * 60;
    private final String imf = "plain";
    private final String view = "mobile";
    private final long pollTimeout = 30000;
    private final int minimizeResponse = 0;
    private final String client;
    private final int buildNumber = 111;
    @FormField("a")
    private final String token;
    private final String deviceId;
    private final String androidExtraPns;
    private final List<String> events;
    private final List<String> includePresenceFields;
    private final boolean invisible;
    @FormField("ts")
    private final long timeStamp;
    private String assertCaps;
    private String interestCaps;
    private final String language;

    public StartSessionRequest(String client, String token, String deviceId, String androidExtraPns,
                               List<String> events, List<String> includePresenceFields, Capabilities capabilities,
                               long timeStamp) {
        this.client = client;
        this.token = token;
        this.deviceId = deviceId;
        this.androidExtraPns = androidExtraPns;
        this.events = events;
        this.includePresenceFields = includePresenceFields;
        this.invisible = false;
        this.timeStamp = timeStamp;
        // The capability sets are turned into strings once, at construction, so capability changes
        // made later are not sent.
        assertCaps = Capabilities.toCapsString(capabilities.assertCaps);
        interestCaps = Capabilities.toCapsString(capabilities.interestCaps);
        // Locale tag as returned by UrlEncoder.getLocaleTag().
        this.language = UrlEncoder.getLocaleTag();
    }

    @Override
    public final String getUrl(WimNetwork wimNetwork) {
        return "https://api.chatservice.example/aim/startSession";
    }

    @Override
    public final RequestBody createRequest(WimNetwork wimNetwork) {
        // Must come before buildQueryString so that k is part of the string being signed.
        k = wimNetwork.wimContext.getClientName();
        String args = wimNetwork.wimContext.getRequestBuilder().buildQueryString(this);
        // The signed result replaces args, and that is what becomes the form body.
        args = wimNetwork.wimContext.getRequestBuilder().signUrl(RequestBuilder.HttpMethod.POST,
                "https://api.chatservice.example/aim/startSession", args);
        return new FormBody(args);
    }
}
