/*
 * Value holder for the list of snaps a viewer shows; the list is stored as passed, not copied.
 */
package ru.pelraro.woof.screen.snap.viewer;

import java.util.List;

import ru.pelraro.woof.screen.snap.SnapItem;

public class SnapViewerItem {

    public final List<SnapItem> snaps;

    public SnapViewerItem(List<SnapItem> snaps) {
        this.snaps = snaps;
    }
}
