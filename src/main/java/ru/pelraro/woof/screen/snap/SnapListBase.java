/*
 * Base for the snap sections. While attached, it listens to a content loader and to story events,
 * and every loader callback triggers reload. reload reads the snaps for the subclass's labels,
 * sorts them, may prepend the shared placeholder and passes them to publish, which fills a pooled
 * LoadResult for setAll. Subclasses choose the labels and the placeholder policy, and the
 * underscore subclasses move reload off the main thread and publish back onto it.
 */
package ru.pelraro.woof.screen.snap;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.pelraro.event.listener.Subscription;
import ru.pelraro.jproto.wim.dto.SnapUser;
import ru.pelraro.util.LoadResult;
import ru.pelraro.woof.ContentLoader;
import ru.pelraro.woof.adapter.BaseListScreen;
import ru.pelraro.woof.controller.snap.SnapAccessChecker;
import ru.pelraro.woof.dao.SnapStory;
import ru.pelraro.woof.util.ContactsHelper;

public abstract class SnapListBase extends BaseListScreen<SnapItem> {

    SnapAccessChecker snapController;

    ContactsHelper listPool;

    ContentLoader<SnapItem> snapLoader;

    @Override
    protected final void onAttached() {
        super.onAttached();
        // Started, finished and failed loads all end in reload, so the list is rebuilt from the
        // controller whatever the loader outcome.
        snapLoader.addListener(new ContentLoader.ContentLoaderListener<SnapItem>() {
            @Override
            public final void onLoadStarted() {
                reload();
            }

            @Override
            public final void onLoadFinished() {
                reload();
            }

            @Override
            public final void onLoadFailed() {
                reload();
            }

        });
        // The first load is scheduled with an argument of 0; the story events below pass 300
        // instead.
        snapLoader.scheduleLoad(0L);
        subscription = snapController.subscribeStories(new SnapAccessChecker.SnapEventListener() {

            @Override
            public final void onStoryUpdated(SnapStory story) {
                snapLoader.scheduleLoad(300L);
            }

            @Override
            public final void onStoriesChanged() {
                snapLoader.scheduleLoad(300L);
            }
        });
    }

    void reload() {
        // The returned list is sorted in place and may get an insert, so it must be mutable.
        List<SnapItem> snaps = snapController.getSnapsByLabels(getLabels());
        Collections.sort(snaps, comparator);
        // For example, a BuddySnapList whose user has no current snap gets the stub at index 0,
        // ahead of all sorted snaps; a SelfSnapList never does.
        if (shouldAddPlaceholder() && snapController.getCurrentUserSnap() == null) {
            snaps.add(0, emptySnap);
        }
        publish(snaps);
    }

    void publish(List<SnapItem> snaps) {
        LoadResult result = listPool.obtain();
        // The finally block returns the pooled result to listPool even if setAll throws.
        try {
            result.addAll(snaps);
            setAll(result);
        } finally {
            listPool.recycle(result);
        }
    }

    @Override
    protected final void onDetached() {
        // Guards against a detach when no subscription is held.
        if (subscription != null) {
            subscription.unregister();
            subscription = null;
        }
        snapLoader.destroy();
        super.onDetached();
    }

    abstract SnapUser.Label[] getLabels();

    /**
     * @return boolean denotes whether snap placeholder should be displayed
     */
    boolean shouldAddPlaceholder() {
        return false;
    }

    /**
     * One static StubSnap is shared by every list, so its id is the same in each section.
     */
    private static final StubSnap emptySnap = new StubSnap();

    // viewed stories of other users go last; within a group, higher server id comes first
    private final Comparator<SnapItem> comparator = new Comparator<SnapItem>() {
        @Override
        public final int compare(SnapItem item1, SnapItem item2) {
            // Example: A is another user's viewed snap with serverId 5, B is unviewed with
            // serverId 3 and C is unviewed with serverId 9, giving the order C, B, A. A viewed
            // snap of the user's own story counts as unviewed.
            boolean viewed1 = snapController.isSnapViewed(item1) && !snapController.isOwnStory(item1.snapStory);
            boolean viewed2 = snapController.isSnapViewed(item2) && !snapController.isOwnStory(item2.snapStory);
            int t;
            if ((viewed1 && viewed2) || (!viewed1 && !viewed2)) {
                t = -Long.compare(item1.snap.serverId, item2.snap.serverId);
            } else {
                t = viewed1 ? 1 : -1;
            }
            return t;
        }
    }

    ;

    private Subscription subscription;
}
