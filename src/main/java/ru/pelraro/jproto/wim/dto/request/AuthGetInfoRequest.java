/*
 * Produces a signed GET URL for the login host's auth/getInfo endpoint from the stored credentials
 * token, the client name and a time stamp corrected by the host time offset.
 */
package ru.pelraro.jproto.wim.dto.request;

import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.jproto.wim.WimRequest;
import ru.pelraro.jproto.wim.dto.response.AuthGetInfoResponse;
import ru.pelraro.jproto.wim.parser.RequestBuilder;

public class AuthGetInfoRequest extends WimRequest<AuthGetInfoResponse> {
    @Override
    public final String getUrl(WimNetwork wimNetwork) {
        StringBuilder args = new StringBuilder();
        args.append("a=").append(wimNetwork.credentials.getToken());
        args.append("&f=").append("json");
        args.append("&k=").append(wimNetwork.wimContext.getClientName());
        args.append("&renewToken=").append("true");

        // The local time is converted from milliseconds to seconds and then shifted by the host
        // offset: 12,345,678 ms with an offset of -3 gives 12,342.
        long timeStamp = System.currentTimeMillis() / 1000 + wimNetwork.credentials.getHostTimeOffset();
        args.append("&ts=").append(timeStamp);

        String signedUrl = wimNetwork.wimContext.getRequestBuilder()
                .signUrl(RequestBuilder.HttpMethod.GET, "https://apilogin.chatservice.example/auth/getInfo", args.toString());

        return "https://apilogin.chatservice.example/auth/getInfo?" + signedUrl;
    }
}
