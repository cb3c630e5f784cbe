/*
 * Holds the loaded badges grouped by category and reloads them through badgeService, which must be
 * set before any load. loadBadges hands the loader a load callback wrapped by
 * CallbackHolder.createAsync. On success that callback rebuilds the grouping, notifies every
 * BadgesUpdateListener and then runs the caller's callback. On failure only the caller's callback
 * runs and the old grouping stays. The tree-keyed multimap returns categories in enum order and
 * keeps each category's badges in load order.
 */
package ru.pelraro.woof.editor.badges;

import com.google.common.base.Preconditions;
import com.google.common.collect.Multimap;
import com.google.common.collect.MultimapBuilder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import ru.pelraro.event.listener.Broadcaster;
import ru.pelraro.event.listener.ListenerList;
import ru.pelraro.event.listener.Subscription;
import ru.pelraro.woof.editor.badges.Badge.Category;
import ru.pelraro.woof.util.CallbackHolder;

public class BadgeCollection {
    private final Broadcaster<BadgeUpdateListener> updateListenerRegistry = new ListenerList<BadgeUpdateListener>(BadgeUpdateListener.class);
    private final Broadcaster<BadgeSelectionListener> selectionListeners = new ListenerList<BadgeSelectionListener>(BadgeSelectionListener.class);
    final Broadcaster<BadgesUpdateListener> updateListeners = new ListenerList<BadgesUpdateListener>(BadgesUpdateListener.class);
    BadgeLoader badgeService;
    public Multimap<Category, Badge> badgesByCategory;
    private Subscription badgesSubscription;
    // Orders categories by declaration order, null last
    private final Comparator<Category> categoryComparator = new Comparator<Category>() {
        @Override
        public int compare(Category lhs, Category rhs) {
            final int flhs = lhs == null ? Integer.MAX_VALUE : lhs.ordinal();
            final int frhs = rhs == null ? Integer.MAX_VALUE : rhs.ordinal();
            // Worked order: geo (ordinal 0) comes before weather (4), which comes before null
            // (Integer.MAX_VALUE). Widening to long keeps these int values unchanged.
            return com.google.common.primitives.Longs.compare(flhs, frhs);
        }
    };

    public interface BadgesUpdateListener {
        void onBadgesUpdated();
    }

    public interface BadgeSelectionListener {
    }

    public interface BadgeUpdateListener {
    }

    public BadgeCollection() {
        final Comparator<Category> comparator = categoryComparator;
        Preconditions.checkNotNull(comparator);
        // Because the comparator handles null, a null category can be a tree key, so badges
        // without a category are still stored and grouped after all the others.
        badgesByCategory = MultimapBuilder.treeKeys(comparator).arrayListValues().build();
    }

    public List<Category> getCategories() {
        // Copies the keys, so the caller gets a snapshot in comparator order that later reloads do
        // not change.
        return new ArrayList(badgesByCategory.keySet());
    }

    public List<Badge> getBadges() {
        return new ArrayList(badgesByCategory.values());
    }

    public void refresh() {
        loadBadges(CallbackHolder.getDefault(Runnable.class));
    }

    public Subscription loadBadges(final Runnable callback) {
        final CallbackHolder.CallbackRef<Runnable> callbackRef;
        // Only the newest load keeps its callback registered; the previous one is unregistered
        // first.
        if (badgesSubscription != null) {
            badgesSubscription.unregister();
            badgesSubscription = null;
        }
        callbackRef = CallbackHolder.register(Runnable.class, callback);
        final BadgeLoader badgeService = BadgeCollection.this.badgeService;
        Class<BadgeLoader.BadgeLoadCallback> callbackClass = BadgeLoader.BadgeLoadCallback.class;
        final CallbackHolder.CallbackRef<BadgeLoader.BadgeLoadCallback> loadCallbackRef = CallbackHolder.register(callbackClass, CallbackHolder.createAsync(callbackClass, new BadgeLoader.BadgeLoadCallback() {
            @Override
            public final void onBadgesLoaded(final List<Badge> newBadges) {
                // The grouping is rebuilt from scratch, so badges missing from the new list
                // disappear. An empty list leaves the grouping empty, but listeners are still
                // notified.
                badgesByCategory.clear();
                if (!newBadges.isEmpty()) {
                    for (Badge newBadge : newBadges) {
                        final Category category = newBadge.getCategory();
                        badgesByCategory.put(category, newBadge);
                    }
                }
                updateListeners.getProxy().onBadgesUpdated();
                callbackRef.target.run();
            }

            @Override
            public final void onLoadFailed() {
                callbackRef.target.run();
            }
        }));

        badgeService.loadBadges(loadCallbackRef.target);
        badgesSubscription = loadCallbackRef;
        // Returns the reference to the caller's callback, not the load callback kept in
        // badgesSubscription.
        return callbackRef;
    }

    public int indexOf(Category category) {
        // Gives -1 when the category has no badges, since only present keys are listed.
        return getCategories().indexOf(category);
    }

    public int countByCategory(Category category) {
        // Multimap get yields an empty collection for an absent key, so this returns 0 rather than
        // failing.
        return this.badgesByCategory.get(category).size();
    }

    public Subscription addUpdateListener(BadgesUpdateListener listener) {
        return this.updateListeners.subscribe(listener);
    }
}
