/*
 * Request named "delSnaps" that carries a list of snap ids; the caller's list is stored by
 * reference, not copied.
 */
package ru.pelraro.jproto.robusto.methods;

import java.util.List;

import ru.pelraro.jproto.robusto.RobustoMethod;
import ru.pelraro.jproto.robusto.RobustoResponse;

public class DeleteSnaps extends RobustoMethod<RobustoResponse> {
    private List<Long> snapIds;

    public DeleteSnaps(List<Long> snapIds) {
        super("delSnaps");
        this.snapIds = snapIds;
    }
}
