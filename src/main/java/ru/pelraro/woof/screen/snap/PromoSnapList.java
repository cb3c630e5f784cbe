/*
 * Snap list limited to promo stories; it keeps the base default of no placeholder.
 */
package ru.pelraro.woof.screen.snap;

import ru.pelraro.jproto.wim.dto.SnapUser;

public class PromoSnapList extends SnapListBase {

    private static final SnapUser.Label[] LABELS = new SnapUser.Label[] {
        SnapUser.Label.promo
    };

    @Override
    final SnapUser.Label[] getLabels() {
        return LABELS;
    }
}
