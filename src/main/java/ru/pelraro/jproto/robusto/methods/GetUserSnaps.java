/*
 * Request named "getUserSnaps" for one user's sn; fromSnapId is fixed at 0 and count at 100, and
 * only sn is public.
 */
package ru.pelraro.jproto.robusto.methods;

import ru.pelraro.jproto.robusto.GetUserSnapsResponse;
import ru.pelraro.jproto.robusto.RobustoMethod;

public class GetUserSnaps extends RobustoMethod<GetUserSnapsResponse> {

    public final String sn;
    private final long fromSnapId;
    private final int count;

    public GetUserSnaps(String sn) {
        super("getUserSnaps");
        this.sn = sn;
        fromSnapId = 0;
        count = 100;
    }
}
