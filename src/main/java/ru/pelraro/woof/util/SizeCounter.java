/*
 * Pool visitor that adds each visited LoadResult's size into totals[0]; the caller owns the array,
 * which needs at least one slot.
 */
package ru.pelraro.woof.util;

import ru.pelraro.util.LoadResult;

public final class SizeCounter implements ContactsHelper.Visitor {
    final ContactsHelper contactsHelper;
    final int[] totals;

    public SizeCounter(ContactsHelper contactsHelper, int[] sizes) {
        this.contactsHelper = contactsHelper;
        totals = sizes;
    }

    @Override
    public final void debug(Object t) {
        LoadResult<?> result = (LoadResult<?>) t;
        totals[0] += result.size;
    }
}
