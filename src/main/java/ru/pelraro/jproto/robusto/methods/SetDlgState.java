/*
 * Request named "setDlgState" that holds one chat sn together with the caller's lastRead value as
 * a long.
 */
package ru.pelraro.jproto.robusto.methods;

import ru.pelraro.jproto.robusto.RobustoMethod;
import ru.pelraro.jproto.robusto.RobustoResponse;

public class SetDlgState extends RobustoMethod<RobustoResponse> {

    private final String sn;
    private final long lastRead;

    public SetDlgState(String sn, long lastRead) {
        super("setDlgState");
        this.sn = sn;
        this.lastRead = lastRead;
    }

}
