/*
 * Base for recents predicates. Subclasses look contacts up through the public contacts field,
 * which has to be assigned after construction.
 */
package ru.pelraro.woof.controller.recents;

import com.google.common.base.Predicate;

import ru.pelraro.woof.controller.contacts.ChatSessionController;

public abstract class RecentsFilter implements Predicate<UiRecent> {
    public ChatSessionController contacts;

    RecentsFilter() {
    }
}
