/*
 * Response carrying snaps, the snaps state and a list of patches, each naming a change type and
 * the numeric targets it applies to. Lists start empty rather than null; the state and the other
 * flags are private.
 */
package ru.pelraro.jproto.robusto;

import java.util.Collections;
import java.util.List;

import ru.pelraro.jproto.wim.dto.response.events.Snap;
import ru.pelraro.jproto.wim.dto.response.events.SnapsEvent;

public class GetUserSnapsPatchResponse extends RobustoResponse {

    public List<Snap> snaps = Collections.emptyList();
    private boolean official;
    private SnapsEvent.State state;
    public List<Patch> patch = Collections.emptyList();
    private String friendly;

    /**
     * One patch entry: a type string and the list of numeric targets it covers, empty if none are
     * given.
     */
    public static class Patch {
        public String type;
        public List<Long> targets = Collections.emptyList();
    }
}
