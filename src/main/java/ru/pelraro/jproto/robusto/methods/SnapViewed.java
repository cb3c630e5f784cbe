/*
 * Request named "snapViewed" that identifies one snap by user sn and snapId; its reply is read as
 * SnapHistoryStateResponse.
 */
package ru.pelraro.jproto.robusto.methods;

import ru.pelraro.jproto.robusto.RobustoMethod;
import ru.pelraro.jproto.robusto.SnapHistoryStateResponse;

public class SnapViewed extends RobustoMethod<SnapHistoryStateResponse> {

    private final String sn;
    private final long snapId;

    public SnapViewed(String sn, long snapId) {
        super("snapViewed");
        this.sn = sn;
        this.snapId = snapId;
    }

}
