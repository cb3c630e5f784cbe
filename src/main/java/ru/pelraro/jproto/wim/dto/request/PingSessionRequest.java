/*
 * Pings an existing session by building a startSession GET URL that carries the current session id
 * and the client name, and reads the reply as a start-session response.
 */
package ru.pelraro.jproto.wim.dto.request;

import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.jproto.wim.WimRequest;
import ru.pelraro.jproto.wim.dto.response.StartSessionResponse;

public class PingSessionRequest extends WimRequest<StartSessionResponse> {
    @Override
    public final String getUrl(WimNetwork wimNetwork) {
        // The parameters are concatenated directly rather than through the request builder, so
        // neither value passes through it.
        return "https://api.chatservice.example/aim/startSession?f=json&aimsid=" + wimNetwork.aimsid
                + "&k=" + wimNetwork.wimContext.getClientName();
    }
}
