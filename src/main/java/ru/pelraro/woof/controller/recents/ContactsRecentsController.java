/*
 * A recents list whose refresh filters through contactFilter instead of the base filter field.
 */
package ru.pelraro.woof.controller.recents;

public class ContactsRecentsController extends BaseRecentsController {
    public ContactRecentsFilter contactFilter;

    @Override
    protected final RecentsFilter getFilter() {
        return contactFilter;
    }
}
