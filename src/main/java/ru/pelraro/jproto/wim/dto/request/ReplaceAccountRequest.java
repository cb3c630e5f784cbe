/*
 * Moves to a static account through a doubly signed POST. The current account's token, client name
 * and time stamp are signed with its own session key. That signed URL is then embedded in an outer
 * parameter string for the static account, which is signed again with the static account's session
 * key and sent as the form body.
 */
package ru.pelraro.jproto.wim.dto.request;

import okhttp3.RequestBody;

import ru.pelraro.jproto.http.FormBody;
import ru.pelraro.jproto.http.UrlEncoder;
import ru.pelraro.jproto.wim.Credentials;
import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.jproto.wim.WimRequest;
import ru.pelraro.jproto.wim.dto.response.ReplaceAccountResponse;
import ru.pelraro.jproto.wim.parser.RequestBuilder;

public class ReplaceAccountRequest extends WimRequest<ReplaceAccountResponse> {
    /**
     * Already URL-encoded, since it is placed as-is into the inner signature's base string.
     */
    private static final transient String REPLACE_ACCOUNT_URL = UrlEncoder.encode("http://www.chatservice.example/replaceAccount");
    private final String staticAccountSessionKey;
    private final String staticAccountToken;
    /**
     * Used both as the inner ts and as the outer r and ts, so all three values are always equal.
     */
    private final long timeStamp;

    public ReplaceAccountRequest(String staticAccountToken, String staticAccountSessionKey, long timeStamp) {
        this.staticAccountToken = staticAccountToken;
        this.staticAccountSessionKey = staticAccountSessionKey;
        this.timeStamp = timeStamp;
    }

    @Override
    public final String getUrl(WimNetwork wimNetwork) {
        return "https://www.chatservice.example/smsreg/replaceAccount.php";
    }

    @Override
    public final RequestBody createRequest(WimNetwork wimNetwork) {
        RequestBuilder requester = wimNetwork.wimContext.getRequestBuilder();
        Credentials credentials = wimNetwork.credentials;

        String token = UrlEncoder.encode(credentials.getToken());
        // The session key is used raw as the HMAC key and is not encoded.
        String sessionKey = credentials.getSessionKey();
        String fromToken = UrlEncoder.encode(staticAccountToken);
        String k = UrlEncoder.encode(wimNetwork.wimContext.getClientName());

        // the current account's URL is signed with its own session key and then embedded
        // into the request signed with the static account's session key
        String fromUinSignedUrl = "a=" + token + "&k=" + k + "&ts=" + timeStamp;
        // The signature base is "POST&", the encoded replaceAccount URL, "&", then the encoded
        // parameter string, and the encoded HMAC-SHA256 result is appended as sig_sha256.
        fromUinSignedUrl += "&sig_sha256=" + UrlEncoder.encode(requester.hmacSha256("POST&" + REPLACE_ACCOUNT_URL + "&" + UrlEncoder.encode(fromUinSignedUrl), sessionKey));
        // The outer parameters are a, f, fromUinSignedUrl, k, r, ts, and the embedded URL is
        // encoded once more because it becomes the value of a single parameter.
        String url = "a=" + fromToken
                + "&f=" + "json"
                + "&fromUinSignedUrl=" + UrlEncoder.encode("http://www.chatservice.example/replaceAccount?" + fromUinSignedUrl)
                + "&k=" + k
                + "&r=" + timeStamp
                + "&ts=" + timeStamp;
        // This signature uses the static account's session key over the endpoint that the request
        // is actually posted to.
        url += "&sig_sha256=" + UrlEncoder.encode(requester.hmacSha256("POST&" + UrlEncoder.encode("https://www.chatservice.example/smsreg/replaceAccount.php") + "&" + UrlEncoder.encode(url), staticAccountSessionKey));
        return new FormBody(url);
    }
}
