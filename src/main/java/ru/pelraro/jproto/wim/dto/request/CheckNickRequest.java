/*
 * Asks the "memberDir/nickExists" endpoint about a single nickname and reads the answer as a plain
 * WimResponse.
 */
package ru.pelraro.jproto.wim.dto.request;

import ru.pelraro.jproto.wim.WimResponse;

public class CheckNickRequest extends ApiBasedRequest<WimResponse> {
    private final String nick;

    public CheckNickRequest(String nick) {
        super("memberDir/nickExists");
        this.nick = nick;
    }
}
