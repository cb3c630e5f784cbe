/*
 * A SnapViewerItem with no snaps, backed by the immutable empty list from Collections.
 */
package ru.pelraro.woof.screen.snap.viewer;

import java.util.Collections;

import ru.pelraro.woof.screen.snap.SnapItem;

final class EmptySnapViewerState extends SnapViewerItem {
    EmptySnapViewerState() {
        super(Collections.<SnapItem>emptyList());
    }
}
