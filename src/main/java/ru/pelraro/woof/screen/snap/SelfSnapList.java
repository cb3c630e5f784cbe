/*
 * Snap list of only the current user's own stories, which never inserts the placeholder even when
 * the user has no snap.
 */
package ru.pelraro.woof.screen.snap;

import ru.pelraro.jproto.wim.dto.SnapUser;

public class SelfSnapList extends SnapListBase {

    private static final SnapUser.Label[] LABELS = new SnapUser.Label[] {
        SnapUser.Label.myself
    };

    @Override
    final SnapUser.Label[] getLabels() {
        return LABELS;
    }

    @Override
    final boolean shouldAddPlaceholder() {
        return false;
    }
}
