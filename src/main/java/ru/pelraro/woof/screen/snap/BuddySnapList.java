/*
 * Snap list of the current user's and buddies' stories, with a placeholder slot added when the
 * user has no snap of their own.
 */
package ru.pelraro.woof.screen.snap;

import ru.pelraro.jproto.wim.dto.SnapUser;

public class BuddySnapList extends SnapListBase {

    private static final SnapUser.Label[] LABELS = new SnapUser.Label[] {
        SnapUser.Label.myself,
        SnapUser.Label.buddy
    };

    @Override
    final SnapUser.Label[] getLabels() {
        return LABELS;
    }

    @Override
    final boolean shouldAddPlaceholder() {
        return true;
    }
}
