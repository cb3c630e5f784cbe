/*
 * Response holding a token, a host time and a session key, where the token field is annotated with
 * FormField("a").
 */
package ru.pelraro.jproto.wim.dto.response;

import ru.pelraro.jproto.http.FormField;
import ru.pelraro.jproto.wim.WimResponse;
import ru.pelraro.jproto.wim.parser.Extract;

@Extract({"data", "token"})
public class AuthGetInfoResponse extends WimResponse {
    @FormField("a") public String token;
    public long hostTime;
    private String sessionKey;
}
