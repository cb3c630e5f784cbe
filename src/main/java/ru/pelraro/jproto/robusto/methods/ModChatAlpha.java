/*
 * Robusto modChatAlpha request built from a mutable RequestParams holder. The constructor copies
 * all four values, so later changes to the holder do not alter a request that already exists.
 */
package ru.pelraro.jproto.robusto.methods;

import ru.pelraro.jproto.robusto.RobustoMethod;
import ru.pelraro.jproto.robusto.RobustoResponse;

public class ModChatAlpha extends RobustoMethod<RobustoResponse>
{
    /**
     * Plain holder filled by the caller; any field left unset is copied into the request as null.
     */
    public static class RequestParams {
        public String sn;
        public String stamp;
        public String name;
        public String about;
    }

    private final String sn;
    private final String stamp;
    private String name;
    private String about;

    public ModChatAlpha(RequestParams requestParams) {
        super("modChatAlpha");
        this.sn = requestParams.sn;
        this.stamp = requestParams.stamp;
        this.name = requestParams.name;
        this.about = requestParams.about;
    }
}
