/*
 * Groups subscriptions into a tree so that one unregister call releases them all. add collects
 * subscriptions and createChild makes a nested group that its parent keeps. unregister releases
 * this group's subscriptions, then each child's in turn, and empties both collections so a second
 * call does nothing. None of it is synchronized.
 */
package ru.pelraro.event.listener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class CompositeSubscription {
    private final List<Subscription> subscriptions = new ArrayList<Subscription>();
    private final Set<CompositeSubscription> children = new HashSet<CompositeSubscription>();
    private final CompositeSubscription parent;

    private CompositeSubscription(CompositeSubscription parent) {
        this.parent = parent;
    }

    public CompositeSubscription() {
        this(null);
    }

    public final CompositeSubscription createChild() {
        CompositeSubscription result = new CompositeSubscription(this);
        this.children.add(result);
        return result;
    }

    /**
     * Returns this so calls can be chained; a subscription added twice is kept twice and its
     * unregister is called twice.
     */
    public final CompositeSubscription add(Subscription subscription) {
        subscriptions.add(subscription);
        return this;
    }

    public final void unregister() {
        for (Subscription sub : subscriptions) {
            sub.unregister();
        }
        subscriptions.clear();

        // Children are released after this group's own subscriptions, depth first.
        for (CompositeSubscription child : children) {
            child.unregister();
        }
        children.clear();
    }
}
