/*
 * Called at the end of each pager rebalance, after any page rotation.
 */
package ru.pelraro.woof.pager;

public interface PageShiftListener {
    void onPagesShifted();
}
