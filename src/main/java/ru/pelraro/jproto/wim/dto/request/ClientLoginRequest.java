/*
 * Performs a password login by POSTing a form to a fixed clientLogin URL. The form holds this
 * object's fields (client name, client version, service, login and password) plus a trailing "k"
 * parameter with the client name taken from the context.
 */
package ru.pelraro.jproto.wim.dto.request;

import okhttp3.RequestBody;

import ru.pelraro.jproto.http.FormBody;
import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.jproto.wim.WimRequest;
import ru.pelraro.jproto.wim.dto.response.ClientLoginResponse;

public class ClientLoginRequest extends WimRequest<ClientLoginResponse> {
    private static final String CLIENT_LOGIN_URL = "https://apilogin.chatservice.example/auth/clientLogin";

    /**
     * This value already holds a percent-encoded space.
     */
    private final String clientName = "Android%20ChatApp";
    private final String clientVersion = "1.0";
    private final String service = "oh-uh";
    private final String s;
    private final String pwd;

    public ClientLoginRequest(String login, String pwd) {
        this.s = login;
        this.pwd = pwd;
    }

    @Override
    public final String getUrl(WimNetwork wimNetwork) {
        return CLIENT_LOGIN_URL;
    }

    @Override
    public final RequestBody createRequest(WimNetwork wimNetwork) {
        // The k value is appended after the generated query string rather than stored as a field.
        String args = wimNetwork.wimContext.getRequestBuilder().buildQueryString(this) + "&k=" + wimNetwork.wimContext.getClientName();
        return new FormBody(args);
    }
}
