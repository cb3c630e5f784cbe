/*
 * Supplies the snap-group pages for the snap viewer. setPagerData picks a load path from the story
 * owner and the direction, and the loader's callback passes the groups through setLoadedItems.
 * setItems then replaces the list, recenters the index and notifies listeners. The pager walks the
 * list through the PageDataSource overrides, where the has-methods guard each move. The load
 * callback's handle is kept as a subscription until detach unregisters it.
 */
package ru.pelraro.woof.screen.snap.viewer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.pelraro.event.listener.Subscription;
import ru.pelraro.jproto.wim.dto.SnapUser;
import ru.pelraro.woof.controller.profile.ProfileStore;
import ru.pelraro.woof.controller.snap.SnapAccessChecker;
import ru.pelraro.woof.pager.PageDataSource;
import ru.pelraro.woof.util.CallbackHolder;

public class SnapGroupPager extends PageDataSource {

    SnapAccessChecker storyLoader;
    ProfileStore      profileController;
    /**
     * One shared instance sits at both ends of every loaded list; SnapViewerScreen compares a
     * bound item to it by reference to close the viewer.
     */
    static                 SnapViewerItem                    placeholderItem = new EmptySnapViewerState();
    ArrayList<SnapViewerItem> snapGroups      = new ArrayList<>();
    /**
     * Index into snapGroups; setItems puts it at the middle, and advance and retreat only move it
     * while a neighbour exists.
     */
    private int                         currentIndex = 0;
    /**
     * Holds the handle from the latest setPagerData call so detach can unregister it.
     */
    Subscription                        subscription;


    @Override
    public Object nextItem() {
        // Reads the neighbour without moving; ArrayList throws when there is none, so callers
        // check hasNext first, and previousItem likewise needs hasPrevious.
        return snapGroups.get(currentIndex + 1);
    }

    @Override
    public Object previousItem() {
        return snapGroups.get(currentIndex - 1);
    }

    @Override
    public Object currentItem() {
        return snapGroups.get(currentIndex);
    }

    /**
     * Incoming stories load pages filtered to VIEWED, and one's own login subscribes for single
     * viewer items. Any other login loads pages filtered to UNVIEWED. Each path ends in
     * setLoadedItems.
     */
    void setPagerData(final String targetUserLogin, final SnapUser.Label label, final boolean isIncoming) {
        if (isIncoming) {
            final CallbackHolder.CallbackRef handle = CallbackHolder.register(SnapAccessChecker.SnapUserLoadListener.class, new SnapAccessChecker.SnapUserLoadListener() {
                                            @Override
                                            public void onViewersLoaded(final List<SnapViewerItem> items) {
                                                setLoadedItems(items);
                                            }
                                        });
            // The loader receives the registered handle's target, not the anonymous listener
            // itself, and the handle is kept as the subscription for detach.
            storyLoader.loadViewerPages(targetUserLogin, new SnapUser.Label[]{label}, SnapAccessChecker.ViewFilter.VIEWED,
                                        (SnapAccessChecker.SnapUserLoadListener) handle.target);
            subscription = handle;
        } else {
            // A null profile falls through to the UNVIEWED load, since only a known login can
            // match the target.
            if (profileController.getProfile() != null && profileController.getProfile().credentials.getLogin().equals(targetUserLogin)) {
                subscription = storyLoader.subscribeViewer(targetUserLogin, new SnapAccessChecker.HistoryCallback() {
                    @Override
                    public void accept(final SnapViewerItem item) {
                        setLoadedItems(Collections.singletonList(item));
                    }
                });
            } else {
                final CallbackHolder.CallbackRef handle = CallbackHolder.register(SnapAccessChecker.SnapUserLoadListener.class, new SnapAccessChecker.SnapUserLoadListener() {
                                                @Override
                                                public void onViewersLoaded(final List<SnapViewerItem> items) {
                                                    setLoadedItems(items);
                                                }
                                            });
                storyLoader.loadViewerPages(targetUserLogin, new SnapUser.Label[]{label}, SnapAccessChecker.ViewFilter.UNVIEWED,
                                            (SnapAccessChecker.SnapUserLoadListener) handle.target);
                subscription = handle;
            }
        }
    }

    // Centers the first loaded group and puts a placeholder at both ends.
    private void setLoadedItems(final List<SnapViewerItem> loaded) {
        final List<SnapViewerItem> items = new ArrayList<>();
        if (loaded.size() > 1) {
            items.addAll(loaded.subList(1, loaded.size()));
        }
        // For loaded [A, B, C] this builds [B, C], then [B, C, A, B, C], and the placeholders make
        // [P, B, C, A, B, C, P]; size 7 puts currentIndex at 3, on A. A single group [A] gives [P,
        // A, P] with A at index 1.
        items.addAll(items.size(), loaded);
        items.add(0, placeholderItem);
        items.add(items.size(), placeholderItem);
        setItems(items);
    }

    void setItems(final List<SnapViewerItem> items) {
        snapGroups.clear();
        snapGroups.addAll(items);
        int size = items.size();
        // Even sizes take the lower middle: size 5 gives 2, size 4 gives 1, and an empty list
        // gives -1, where hasCurrent is false and both neighbour checks fail.
        currentIndex = size % 2 == 0 ? (size / 2) - 1 : size / 2;
        notifyDataSetChanged();
    }

    @Override
    public boolean hasPrevious() {
        return currentIndex > 0;
    }

    @Override
    public boolean hasNext() {
        return currentIndex < snapGroups.size() - 1;
    }

    @Override
    public boolean hasCurrent() {
        return snapGroups.size() > 0;
    }

    @Override
    public void retreat() {
        if (hasPrevious()) {
            --currentIndex;
        }
    }

    @Override
    public void advance() {
        if (hasNext()) {
            ++currentIndex;
        }
    }

    public void detach() {
        if (subscription != null) {
            subscription.unregister();
            subscription = null;
        }
    }
}
