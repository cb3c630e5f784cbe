/*
 * Requests directory data for one nickname from "memberDir/nickInfo".
 */
package ru.pelraro.jproto.wim.dto.request;

import ru.pelraro.jproto.wim.dto.response.NickInfoResponse;

public class NickInfoRequest extends ApiBasedRequest<NickInfoResponse> {
    private final String nick;

    public NickInfoRequest(String nick) {
        super("memberDir/nickInfo");
        this.nick = nick;
    }
}
