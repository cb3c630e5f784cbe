/*
 * Recents controller whose filtering uses the NonAgentRecentFilter in filter2; getFilter returns
 * null until filter2 is assigned.
 */
package ru.pelraro.woof.controller.recents;

public class FilteredRecentsLoader extends BaseRecentsController {
    public NonAgentRecentFilter filter2;


    @Override
    protected final RecentsFilter getFilter() {
        return filter2;
    }
}
