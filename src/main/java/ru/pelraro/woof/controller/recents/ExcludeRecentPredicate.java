/*
 * A predicate that rejects exactly one UiRecent, compared by reference, and accepts every other
 * item; each argument is cast to UiRecent.
 */
package ru.pelraro.woof.controller.recents;

import com.google.common.base.Predicate;

public final class ExcludeRecentPredicate implements Predicate {

    final RecentsController controller;
    final UiRecent recent;

    public ExcludeRecentPredicate(RecentsController controller, UiRecent recent) {
        this.controller = controller;
        this.recent = recent;
    }

    @Override
    public boolean apply(Object t) {
        UiRecent r = (UiRecent) t;
        return r != recent;
    }
}
