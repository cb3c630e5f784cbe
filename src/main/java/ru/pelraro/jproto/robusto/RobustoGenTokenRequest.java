/*
 * Form request that trades a token and timestamp for an auth token. createRequest reads the
 * session key from the network's credentials, builds a query string from this request's form
 * fields (a and ts), signs it for a POST to the genToken URL and sends the signed string as the
 * form body. The reply is parsed through the Robusto parser, giving a RobustoGenTokenResponse.
 */
package ru.pelraro.jproto.robusto;

import java.io.Reader;

import okhttp3.RequestBody;

import ru.pelraro.jproto.http.FormBody;
import ru.pelraro.jproto.http.FormField;
import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.jproto.wim.WimRequest;
import ru.pelraro.jproto.wim.WimResponse;
import ru.pelraro.jproto.wim.parser.RequestBuilder;
import ru.pelraro.jproto.wim.parser.ResponseParser;

public class RobustoGenTokenRequest extends WimRequest<RobustoGenTokenResponse> {

    @FormField("a")
    private final String token;
    @FormField("ts")
    private final long timeStamp;
    /**
     * Not set at construction; filled from the network credentials each time createRequest runs.
     */
    private String sessionKey;

    public RobustoGenTokenRequest(String token, long timeStamp) {
        this.token = token;
        this.timeStamp = timeStamp;
    }

    @Override
    public final String getUrl(WimNetwork wimNetwork) {
        return "https://service.example/genToken";
    }

    @Override
    public final RequestBody createRequest(WimNetwork wimNetwork) {
        sessionKey = wimNetwork.credentials.getSessionKey();
        RequestBuilder requestBuilder = wimNetwork.wimContext.getRequestBuilder();
        String queryString = requestBuilder.buildQueryString(this);
        // Signs with the same URL that getUrl returns, so the signed address and the address the
        // request is sent to are one and the same.
        String urlWithParams = requestBuilder.signUrl(RequestBuilder.HttpMethod.POST,
                                                      "https://service.example/genToken",
                                                      queryString);
        // The body is the signed query string itself, not a JSON object.
        return new FormBody(urlWithParams);
    }

    @Override
    public final RobustoGenTokenResponse parseResponse(ResponseParser responseParser, Reader reader) {
        // Uses parseRobusto rather than the generic parse, so the reply is read as a Robusto
        // response with a status object.
        return responseParser.parseRobusto(reader, this);
    }
}
