/*
 * Starts a session from a phone-registration login by POSTing one form to the loginWithSession
 * endpoint. The body is this object's fields (createAccount, locale, phone, session id and token),
 * then the fields of an embedded StartSessionRequest, then a k parameter.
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
import ru.pelraro.jproto.wim.dto.response.StartSessionWithTokenResponse;

public class StartSessionWithTokenRequest extends WimRequest<StartSessionWithTokenResponse> {
    @FormField("createAccount")
    private final int createAccount = 1;

    /**
     * Built without a token, so its "a" field is null; the token is sent by this request's own
     * token field.
     */
    private final transient StartSessionRequest startSessionRequest;
    private final String locale = UrlEncoder.getLocaleTag();
    private final String phone;
    private final String sessionId;
    private final String token;

    public StartSessionWithTokenRequest(String client, String phone, String sessionId, String token, String deviceId, String androidExtraPns, List<String> events, List<String> includePresenceFields, Capabilities capabilities) {
        this.phone = phone;
        this.sessionId = sessionId;
        this.token = token;
        // The embedded request's createRequest is never called here, so its k field stays unset
        // and its parameters are not signed.
        this.startSessionRequest = new StartSessionRequest(client, null, deviceId,
                androidExtraPns, events, includePresenceFields, capabilities, System.currentTimeMillis());
    }

    @Override
    public final String getUrl(WimNetwork wimNetwork) {
        return "https://www.chatservice.example/smsreg/loginWithSession.php";
    }

    @Override
    public final RequestBody createRequest(WimNetwork wimNetwork) {
        // The three parts are joined with '&', and k is added by hand because the embedded
        // request's k field is empty.
        String fullRequest = String.format("%s&%s&k=%s", wimNetwork.wimContext.getRequestBuilder().buildQueryString(this), wimNetwork.wimContext.getRequestBuilder().buildQueryString(startSessionRequest), wimNetwork.wimContext.getClientName());
        return new FormBody(fullRequest);
    }
}
