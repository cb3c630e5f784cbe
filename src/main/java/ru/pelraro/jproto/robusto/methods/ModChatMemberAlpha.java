/*
 * Robusto modChatMemberAlpha request naming a chat sn, a member sn and a role string. None of the
 * three is checked here, and the reply is a plain RobustoResponse.
 */
package ru.pelraro.jproto.robusto.methods;

import ru.pelraro.jproto.robusto.RobustoMethod;
import ru.pelraro.jproto.robusto.RobustoResponse;

public class ModChatMemberAlpha extends RobustoMethod<RobustoResponse> {
    @SuppressWarnings("unused")
    private final String sn;
    @SuppressWarnings("unused")
    private final String memberSn;
    @SuppressWarnings("unused")
    private final String role;

    public ModChatMemberAlpha(String sn, String memberSn, String role) {
        super("modChatMemberAlpha");
        this.sn = sn;
        this.memberSn = memberSn;
        this.role = role;
    }
}
