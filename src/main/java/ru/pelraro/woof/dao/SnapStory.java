/*
 * Story record whose labels exist both as a persisted int bit mask and as a transient list derived
 * from it. The DAO fills only the mask, so getLabels rebuilds the list lazily under the object's
 * lock.
 */
package ru.pelraro.woof.dao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.jproto.wim.dto.SnapUser;

public class SnapStory {
    public long id;
    public String sn;
    /**
     * Package-private so the DAO in this package can read and write the raw mask.
     */
    int labelMask;
    public int views;
    public long viewNextSnapId;
    public long latestSnapId;
    public long lastViewedSnapId;
    public boolean official;
    public String friendly;
    public long sentLastViewedSnapId;
    public long patchVersion;
    public long tailSnapId;

    private transient List<SnapUser.Label> labels = Collections.emptyList();

    public final void setLabels(List<SnapUser.Label> labels) {
        // Copying first keeps later edits to the caller's list out of the stored labels; the mask
        // is computed before the lock is taken.
        List<SnapUser.Label> labelsCopy = new ArrayList<SnapUser.Label>(labels);
        int labelMask = labelsToMask(labelsCopy);
        synchronized (this) {
            this.labelMask = labelMask;
            this.labels = labelsCopy;
        }
    }

    public final synchronized List<SnapUser.Label> getLabels() {
        // An empty list counts as not yet derived, so with mask 0 the rebuild reruns on every
        // call.
        if (!labels.isEmpty()) {
            return labels;
        }

        // Rebuild the label list from the stored bit mask
        List<SnapUser.Label> result = new ArrayList<SnapUser.Label>();
        // EnumMap iterates in enum order, so mask 5 (1|4) yields buddy then stream whatever order
        // the labels were set in.
        for (Map.Entry<SnapUser.Label, Integer> entry : labelBits.entrySet()) {
            if ((labelMask & entry.getValue()) != 0) {
                result.add(entry.getKey());
            }
        }
        labels = result;
        return labels;
    }

    public final synchronized int getLabelMask() {
        return labelMask;
    }

    public static int labelsToMask(List<SnapUser.Label> labels) {
        int labelMask = 0;
        // Nulls and labels with no bit are skipped; duplicates hit the same bit, so [buddy,
        // myself, buddy] gives 1|8 = 9.
        for (SnapUser.Label label : labels) {
            if (label != null) {
                Integer bit = labelBits.get(label);
                if (bit != null) {
                    labelMask |= bit;
                }
            }
        }
        return labelMask;
    }

    /**
     * Each label owns one distinct bit; a label missing here can be neither stored nor restored.
     */
    private static final Map<SnapUser.Label, Integer> labelBits = new EnumMap<SnapUser.Label, Integer>(SnapUser.Label.class) {{
        put(SnapUser.Label.buddy, 1 << 0);
        put(SnapUser.Label.promo, 1 << 1);
        put(SnapUser.Label.stream, 1 << 2);
        put(SnapUser.Label.myself, 1 << 3);
    }};
}
