/*
 * Response for one user's snaps: their state, display name, official flag, the snaps and related
 * persons, with a final flag kept private.
 */
package ru.pelraro.jproto.robusto;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

import ru.pelraro.jproto.wim.dto.Person;
import ru.pelraro.jproto.wim.dto.SnapState;
import ru.pelraro.jproto.wim.dto.response.events.Snap;

public class GetUserSnapsResponse extends RobustoResponse {

    /**
     * The value -1, named as the marker for a snap id that is not known.
     */
    public static long UNKNOWN_SNAP_ID = -1L;

    /**
     * Starts as a fresh SnapState, so the field is not null before a state is set.
     */
    public SnapState state = new SnapState();
    public String friendly;
    /**
     * final is a Java keyword, so the JSON key is mapped onto isFinal through this annotation.
     */
    @SerializedName("final")
    private boolean isFinal;
    public boolean official;
    public List<Snap> snaps = Collections.emptyList();
    public List<Person> persons = Collections.emptyList();
}
