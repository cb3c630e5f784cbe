/*
 * A predicate that accepts recents whose lastReadToSend is non-zero; an argument that is not a
 * UiRecent makes the cast throw ClassCastException.
 */
package ru.pelraro.woof.controller.recents;

import com.google.common.base.Predicate;

public final class HasLastReadToSendPredicate implements Predicate {

    final RecentsController controller;

    public HasLastReadToSendPredicate(RecentsController controller) {
        this.controller = controller;
    }

    @Override
    public boolean apply(Object t) {
        UiRecent r = (UiRecent) t;
        return r.recent.lastReadToSend != 0;
    }
}
