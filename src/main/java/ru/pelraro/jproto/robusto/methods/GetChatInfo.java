/*
 * Builds a "getChatInfo" request from a Builder whose public sn, stamp and memberLimit fields the
 * caller fills in first. memberLimit is an Integer, so leaving it unset keeps it null rather than
 * 0.
 */
package ru.pelraro.jproto.robusto.methods;

import ru.pelraro.jproto.robusto.GetChatInfoResponse;
import ru.pelraro.jproto.robusto.RobustoMethod;

public class GetChatInfo extends RobustoMethod<GetChatInfoResponse> {

    public static final class Builder {
        public String sn;
        public String stamp;
        public Integer memberLimit;
    }

    private final String sn, stamp;
    private final Integer memberLimit;

    public GetChatInfo(final Builder builder) {
        super("getChatInfo");
        stamp = builder.stamp;
        sn = builder.sn;
        memberLimit = builder.memberLimit;
    }
}
