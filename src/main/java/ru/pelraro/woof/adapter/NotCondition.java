/*
 * Condition that inverts one wrapped condition; the aggregate holds only that element, so combine
 * reads just the first.
 */
package ru.pelraro.woof.adapter;

import android.support.annotation.NonNull;

import java.util.Collections;

public final class NotCondition extends AggregateCondition {
    public NotCondition(@NonNull Condition condition) {
        super(Collections.singleton(condition));
    }

    @Override
    protected final boolean combine(@NonNull Iterable<? extends Condition> conditions) {
        return !conditions.iterator().next().isVisible();
    }
}
