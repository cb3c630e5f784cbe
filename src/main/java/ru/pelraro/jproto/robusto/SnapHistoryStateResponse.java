/*
 * Response carrying only the snaps state taken from SnapsEvent.
 */
package ru.pelraro.jproto.robusto;

import ru.pelraro.jproto.wim.dto.response.events.SnapsEvent;

public class SnapHistoryStateResponse extends RobustoResponse {

    public SnapsEvent.State state;
}
