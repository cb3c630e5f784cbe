/*
 * Visibility condition that holds when any of its aggregated conditions is visible.
 */
package ru.pelraro.woof.adapter;

import android.support.annotation.NonNull;

public final class AnyCondition extends AggregateCondition {
    public AnyCondition(@NonNull Iterable<? extends Condition> conditions) {
        super(conditions);
    }

    @Override
    protected final boolean combine(@NonNull Iterable<? extends Condition> conditions) {
        boolean result = false;
        // Because |= is used, every condition's isVisible runs, with no early exit; an empty list
        // yields false.
        for (Condition c : conditions) result |= c.isVisible();
        return result;
    }
}
