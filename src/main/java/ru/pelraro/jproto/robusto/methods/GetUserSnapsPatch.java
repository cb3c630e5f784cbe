/*
 * Request named "getUserSnapsPatch" that pairs a user sn with a numeric patchVersion; patchVersion
 * is public so callers can read it back.
 */
package ru.pelraro.jproto.robusto.methods;

import ru.pelraro.jproto.robusto.GetUserSnapsPatchResponse;
import ru.pelraro.jproto.robusto.RobustoMethod;

public class GetUserSnapsPatch extends RobustoMethod<GetUserSnapsPatchResponse> {

    private final String sn;
    public final long patchVersion;

    public GetUserSnapsPatch(String sn, long patchVersion) {
        super("getUserSnapsPatch");
        this.sn = sn;
        this.patchVersion = patchVersion;
    }
}
