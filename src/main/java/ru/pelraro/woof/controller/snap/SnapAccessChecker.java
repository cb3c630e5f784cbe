/*
 * Mirrors the server's snap stories in the local database and serves them to screens. Server
 * replies (snap home, one user's snaps, patches, snap events, history state) come in through the
 * public on… methods. Those methods merge server state into one SnapStory row per login, store the
 * snaps through saveSnaps, ask protoController for follow-up loads and notify story listeners.
 * Reads wrap each dao Snap in a SnapItem that is kept in a soft-valued cache. A story's tailSnapId
 * names its newest snap, and clear deletes a story together with its snaps. The four collaborator
 * fields are not set in this class and must be assigned before any call.
 */
package ru.pelraro.woof.controller.snap;

import android.text.TextUtils;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.pelraro.event.listener.Broadcaster;
import ru.pelraro.event.listener.ListenerList;
import ru.pelraro.event.listener.Subscription;
import ru.pelraro.jproto.dispatch.Request;
import ru.pelraro.jproto.robusto.GetSnapHomeResponse;
import ru.pelraro.jproto.robusto.GetUserSnapsPatchResponse;
import ru.pelraro.jproto.robusto.GetUserSnapsResponse;
import ru.pelraro.jproto.robusto.RobustoRequest;
import ru.pelraro.jproto.robusto.SnapHistoryStateResponse;
import ru.pelraro.jproto.robusto.methods.GetUserSnaps;
import ru.pelraro.jproto.robusto.methods.GetUserSnapsPatch;
import ru.pelraro.jproto.wim.dto.Person;
import ru.pelraro.jproto.wim.dto.SnapUser;
import ru.pelraro.jproto.wim.dto.response.events.Snap;
import ru.pelraro.jproto.wim.dto.response.events.SnapsEvent;
import ru.pelraro.woof.controller.contacts.ChatSessionController;
import ru.pelraro.woof.controller.profile.Profile;
import ru.pelraro.woof.controller.profile.ProfileStore;
import ru.pelraro.woof.controller.proto.ProtoClient;
import ru.pelraro.woof.controller.storage.DaoManager;
import ru.pelraro.woof.controller.transfer.BaseUploadManager;
import ru.pelraro.woof.dao.MediaUploadInfo;
import ru.pelraro.woof.dao.SnapStory;
import ru.pelraro.woof.screen.snap.SnapItem;
import ru.pelraro.woof.screen.snap.viewer.SnapViewerItem;
import ru.pelraro.woof.util.CallbackHolder;
import ru.pelraro.woof.util.IoUtils;
import ru.pelraro.woof.util.ResultCallback;
import ru.pelraro.woof.util.ViewUtils;

public class SnapAccessChecker {
    /**
     * Read in updateLabels, where a story whose login is a known contact gets the buddy label.
     */
    ChatSessionController contactController;
    /**
     * Every DAO and query used below comes from here; all persistence goes through it.
     */
    DaoManager daoHolder;
    public ProfileStore profileController;
    /**
     * Issues the follow-up requests for the snap home, a user's full snap list and a user's patch.
     */
    public ProtoClient protoController;

    public interface PromoListener {
    }

    public interface BuddyListener {
    }

    /**
     * Filter codes taken by getFilteredSnaps, createViewerModel and loadViewerPages; ALL skips the
     * isSnapViewed check entirely.
     */
    public static final class ViewFilter {
        public static final int ALL = 3;
        public static final int UNVIEWED = 1;
        public static final int VIEWED = 2;
        private static final int[] VALUES = new int[]{UNVIEWED, VIEWED, ALL};

        protected ViewFilter() {
        }
    }

    public interface HistoryCallback {
        void accept(SnapViewerItem snapViewerItem);
    }

    /**
     * onStoriesChanged follows bulk changes (home load, patch); onStoryUpdated follows a change to
     * one story and can receive null when no story row exists.
     */
    public interface SnapEventListener {
        void onStoriesChanged();

        void onStoryUpdated(SnapStory snapStory);
    }

    public interface SnapUserLoadListener {
        void onViewersLoaded(List<SnapViewerItem> list);
    }

    /**
     * Used by saveSnaps so that index 0 of a sorted list is the newest snap.
     */
    private static final Comparator<Snap> newestFirst = new NewestFirstComparator();
    private final Broadcaster<SnapEventListener> storyListeners = new ListenerList<>(SnapEventListener.class);
    private final Broadcaster<BuddyListener> buddyListeners = new ListenerList<>(BuddyListener.class);
    private final Broadcaster<PromoListener> promoListeners = new ListenerList<>(PromoListener.class);
    /**
     * Soft values let the garbage collector drop SnapItems under memory pressure, and a missing
     * entry is rebuilt by SnapItemLoader. Lookup relies on the dao Snap's equals and hashCode, and
     * removeSnapFromStory invalidates the entry of each snap it deletes.
     */
    private final LoadingCache<ru.pelraro.woof.dao.Snap, SnapItem> viewerCache = CacheBuilder.newBuilder().softValues().build(new SnapItemLoader());
    /**
     * Raised in saveSnaps when a buddy story gets a newer tail snap; the promo flag below works
     * the same way for promo stories.
     */
    private volatile boolean hasBuddyNewSnap = false;
    private volatile boolean hasPromoNewSnap = false;

    static class NewestFirstComparator implements Comparator<Snap> {
        NewestFirstComparator() {
        }

        @Override
        public final int compare(Snap snap, Snap other) {
            // Negating the comparison puts the larger timestamp first. For example, timestamps 200
            // and 100 give -(1) = -1, so the 200 snap sorts first. Equal timestamps fall back to
            // the larger snapId first.
            int result = -com.google.common.primitives.Longs.compare(snap.timestamp, other.timestamp);
            return result == 0 ? -com.google.common.primitives.Longs.compare(snap.snapId, other.snapId) : result;
        }
    }

    class SnapItemLoader extends CacheLoader<ru.pelraro.woof.dao.Snap, SnapItem> {
        SnapItemLoader() {
        }

        @Override
        public final SnapItem load(ru.pelraro.woof.dao.Snap snap) {
            // The story row is fetched by storyId when the entry is built, and getUnchecked wraps
            // any loader failure in an unchecked exception.
            return new SnapItem(snap, SnapAccessChecker.this.daoHolder.getSnapStoryQueries().findById(snap.storyId));
        }
    }

    // A snap counts as unviewed only when it is newer than both the view cursor and the last viewed snap.
    /**
     * Run once the WIM client is set up (its Robusto requests need it): loads the snap home.
     */
    public void init() {
        protoController.requestSnapHome();
    }

    /**
     * The user's own stories, and stories whose view cursor is still UNKNOWN_SNAP_ID, always count
     * as viewed. For example, with viewNextSnapId 10 and lastViewedSnapId 12, serverId 11 is
     * viewed (it is not above 12), while serverId 13 is unviewed.
     */
    public final boolean isSnapViewed(SnapItem snapItem) {
        boolean viewed = true;
        SnapStory story = snapItem.snapStory;
        if (!isOwnStory(story) && story.viewNextSnapId != GetUserSnapsResponse.UNKNOWN_SNAP_ID) {
            long serverId = snapItem.snap.serverId;
            if (serverId >= story.viewNextSnapId && serverId > story.lastViewedSnapId) {
                viewed = false;
            }
        }
        return viewed;
    }

    public void onUserSnapsLoaded(GetUserSnapsResponse getUserSnapsResponse) {
        // The login is not in the response itself, so it is read back from the GetUserSnaps
        // parameters of the request that produced it.
        RobustoRequest robustoRequest = (RobustoRequest) Request.getHandler(getUserSnapsResponse);
        List<Snap> list = getUserSnapsResponse.snaps;
        String str = ((GetUserSnaps) robustoRequest.params).sn;
        SnapStory story = this.daoHolder.getSnapStoryQueries().findBySn(str);
        // An empty snap list means the user has no story any more, so the stored story and its
        // snaps are deleted.
        if (list.isEmpty()) {
            clear(str);
        } else {
            if (story == null) {
                story = new SnapStory();
                story.sn = str;
            }
            Map<String, String> friendlyNames = buildFriendlyNames(getUserSnapsResponse.persons);
            story.views = getUserSnapsResponse.state.views;
            story.official = getUserSnapsResponse.official;
            // Cursors only move forward, so a stale response cannot rewind local progress. A
            // server-side lastViewedSnapId also updates sentLastViewedSnapId, because the server
            // already holds that value.
            if (story.viewNextSnapId < getUserSnapsResponse.state.viewNextSnapId) {
                story.viewNextSnapId = getUserSnapsResponse.state.viewNextSnapId;
            }
            if (story.lastViewedSnapId < getUserSnapsResponse.state.lastViewedSnapId) {
                story.lastViewedSnapId = getUserSnapsResponse.state.lastViewedSnapId;
                story.sentLastViewedSnapId = getUserSnapsResponse.state.lastViewedSnapId;
            }
            // Without a friendly name in the response, the name is taken from the persons list,
            // and it becomes null if that login is absent.
            if (TextUtils.isEmpty(getUserSnapsResponse.friendly)) {
                story.friendly = friendlyNames.get(str);
            } else {
                story.friendly = getUserSnapsResponse.friendly;
            }
            // A newer server patch version only triggers a patch fetch here; story.patchVersion
            // itself advances in onPatchLoaded.
            if (story.patchVersion < getUserSnapsResponse.state.patchVersion) {
                this.protoController.requestUserSnapsPatch(str, getUserSnapsResponse.state.patchVersion);
            }
            if (story.latestSnapId < getUserSnapsResponse.state.latestSnapId) {
                story.latestSnapId = getUserSnapsResponse.state.latestSnapId;
            }
            updateLabels(story, story.getLabels());
            // The story is persisted before saveSnaps, because saveSnaps needs the story's row id.
            persistStory(story);
            saveSnaps(list, story, friendlyNames);
        }
        // This runs after clear as well; story is null here when no row existed and the list was
        // empty.
        notifyStoryUpdated(story);
    }

    /**
     * Adds myself to the user's own story, otherwise buddy to a story whose login is a contact.
     * The list is copied before adding, so the caller's list is not modified. A story that matches
     * neither case keeps the given labels.
     */
    private void updateLabels(SnapStory snapStory, List<SnapUser.Label> list) {
        if (isOwnStory(snapStory) && !list.contains(SnapUser.Label.myself)) {
            list = new ArrayList<>(list);
            list.add(SnapUser.Label.myself);
        } else if (this.contactController.findContact(snapStory.sn) != null && !list.contains(SnapUser.Label.buddy)) {
            list = new ArrayList<>(list);
            list.add(SnapUser.Label.buddy);
        }
        snapStory.setLabels(list);
    }

    void saveSnaps(List<Snap> list, SnapStory snapStory, Map<String, String> map) {
        // Each snap stores the story's row id, so callers must persist the story first.
        if (snapStory.id == 0) {
            throw new IllegalStateException("not persisted snap history");
        }
        // Sorts the caller's list in place, newest first; each snap is then upserted, keyed by
        // story id and server snap id.
        Collections.sort(list, newestFirst);
        for (int i = 0; i < list.size(); i++) {
            Snap remoteSnap = list.get(i);
            ru.pelraro.woof.dao.Snap snap = this.daoHolder.getSnapQueries().findByServerIdAndStoryId(snapStory.id, remoteSnap.snapId);
            if (snap == null) {
                snap = new ru.pelraro.woof.dao.Snap();
            }
            String contentType = remoteSnap.contentType;
            // The media code comes from the content-type prefix, e.g. "video/mp4" gives 4. A null
            // or unmatched type stays 0.
            int type = 0;
            if (contentType != null) {
                if (contentType.startsWith("video")) {
                    type = 4;
                } else if (contentType.startsWith("audio")) {
                    type = 8;
                } else if (contentType.startsWith("image")) {
                    type = 2;
                }
            }
            // Sets the sign bit on top of the media code; an image becomes 2 | 0x80000000.
            snap.type = type | Integer.MIN_VALUE;
            snap.url = remoteSnap.url;
            snap.mimeType = remoteSnap.contentType;
            // The server gives seconds and the snap stores milliseconds: 15 becomes 15000.
            snap.duration = remoteSnap.duration * 1000L;
            // A reposted snap is credited to its original creator. Its name comes from the persons
            // map and is null when that creator is missing, as always happens with the empty map
            // passed by onPatchLoaded.
            if (remoteSnap.hasOriginal()) {
                snap.sourceUrl = map.get(remoteSnap.getOriginalCreator());
                snap.ownerSn = remoteSnap.getOriginalCreator();
            } else {
                snap.ownerSn = snapStory.sn;
                snap.sourceUrl = snapStory.friendly;
            }
            // lastModified is the creation time plus ttl, and sizeBytes is the creation time, both
            // converted from seconds to milliseconds.
            snap.lastModified = ViewUtils.secondsToMillis(remoteSnap.timestamp + remoteSnap.ttl);
            snap.sizeBytes = ViewUtils.secondsToMillis(remoteSnap.timestamp);
            snap.previewUrl = remoteSnap.linkCode;
            snap.views = remoteSnap.views;
            snap.serverId = remoteSnap.snapId;
            snap.storyId = snapStory.id;
            if (remoteSnap.hasOriginal()) {
                snap.originalSnapId = remoteSnap.original == null ? 0L : remoteSnap.original.snapId;
            }
            // A row id of 0 means the snap is not stored yet; the tail check below reads snap.id
            // after the insert.
            if (snap.id == 0) {
                this.daoHolder.getSnapDao().insert(snap);
            } else {
                this.daoHolder.getSnapDao().update(snap);
            }
            // Only the newest snap (index 0) sets the tail. For example, with an old tail of 40
            // and a newest row with id 41, a buddy or promo story raises its flag. The tail is
            // rewritten even when it is unchanged.
            if (i == 0) {
                if (snapStory.tailSnapId < snap.id) {
                    if (snapStory.getLabels().contains(SnapUser.Label.buddy)) {
                        this.hasBuddyNewSnap = true;
                        notifyBuddyListeners();
                    }
                    if (snapStory.getLabels().contains(SnapUser.Label.promo)) {
                        this.hasPromoNewSnap = true;
                        notifyPromoListeners();
                    }
                }
                setCurrentSnapId(snapStory, snap.id);
            }
        }
    }

    /**
     * Writes the story row at once, so the new tail is stored even if the caller never persists
     * the story.
     */
    void setCurrentSnapId(SnapStory snapStory, long snapId) {
        snapStory.tailSnapId = snapId;
        this.daoHolder.getSnapStoryDao().update(snapStory);
    }

    /**
     * Public upsert that also notifies listeners of this one story.
     */
    public void saveStory(SnapStory snapStory) {
        persistStory(snapStory);
        notifyStoryUpdated(snapStory);
    }

    void persistStory(SnapStory snapStory) {
        // A row id of 0 means the story was never stored, so it is inserted; otherwise the row is
        // updated.
        if (snapStory.id == 0) {
            this.daoHolder.getSnapStoryDao().insert(snapStory);
        } else {
            this.daoHolder.getSnapStoryDao().update(snapStory);
        }
    }

    void loadStoriesCallback(ResultCallback<List<SnapStory>> resultCallback) {
        resultCallback.accept(this.daoHolder.getSnapStoryDao().query(""));
    }

    /**
     * Does nothing for an unknown login. The snap list is read first, and then the story row and
     * each snap are deleted in one transaction.
     */
    void clear(String str) {
        SnapStory story = this.daoHolder.getSnapStoryQueries().findBySn(str);
        if (story != null) {
            final SnapStory snapStory = story;
            final List<ru.pelraro.woof.dao.Snap> list = this.daoHolder.getSnapQueries().listByStoryId(story.id);
            this.daoHolder.getSnapDao().runInTransaction(new Runnable() {
                @Override
                public void run() {
                    SnapAccessChecker.this.daoHolder.getSnapStoryDao().delete(snapStory);
                    for (ru.pelraro.woof.dao.Snap snap : list) {
                        SnapAccessChecker.this.daoHolder.getSnapDao().delete(snap);
                    }
                }
            });
        }
    }

    /**
     * Push update for one login. When neither the latest snap id nor the view cursor changed, only
     * a newer patch version is acted on, by fetching the patch. Otherwise the new latest id is
     * saved and the user's full snap list is requested.
     */
    public void onSnapsEvent(SnapsEvent snapsEvent) {
        String str = snapsEvent.sn;
        SnapStory story = this.daoHolder.getSnapStoryQueries().findBySn(str);
        if (story == null) {
            story = new SnapStory();
            story.sn = str;
        }
        long latestSnapId = snapsEvent.state.latestSnapId;
        long storedLatestSnapId = story.latestSnapId;
        long viewNextSnapId = snapsEvent.state.viewNextSnapId;
        long storedViewNextSnapId = story.viewNextSnapId;
        if (storedLatestSnapId == latestSnapId && viewNextSnapId == storedViewNextSnapId) {
            if (story.patchVersion < snapsEvent.state.patchVersion) {
                this.protoController.requestUserSnapsPatch(str, snapsEvent.state.patchVersion);
                return;
            }
            return;
        }
        story.latestSnapId = latestSnapId;
        // The cursor is kept only when it is past the previously stored latest id. For example,
        // with stored latest 50, an event cursor of 60 is kept and a cursor of 40 is ignored.
        if (viewNextSnapId > storedLatestSnapId) {
            story.viewNextSnapId = viewNextSnapId;
        }
        // For a login not yet known, this inserts a new story row before any of its snaps arrive.
        persistStory(story);
        this.protoController.requestUserSnaps(str);
    }

    public void onSnapHomeLoaded(GetSnapHomeResponse getSnapHomeResponse) {
        // Each listed user is removed from this map as it is matched, so the entries left after
        // the loop are stories the server no longer lists. With no stored stories this is the
        // empty map, where remove returns null, so every user counts as new.
        Map<String, SnapStory> stories = getStoriesByLogin();
        Map<String, String> friendlyNames = buildFriendlyNames(getSnapHomeResponse.persons);
        List<String> newLogins = new ArrayList<>();
        for (SnapUser snapUser : getSnapHomeResponse.users) {
            String str = snapUser.sn;
            SnapStory snapStory = stories.remove(str);
            if (snapStory == null) {
                snapStory = new SnapStory();
                newLogins.add(str);
                snapStory.sn = str;
            }
            snapStory.views = snapUser.state.views;
            snapStory.official = snapUser.official;
            // The server's labels replace the stored ones, and updateLabels then adds myself or
            // buddy.
            updateLabels(snapStory, snapUser.labels);
            if (snapStory.viewNextSnapId < snapUser.state.viewNextSnapId) {
                snapStory.viewNextSnapId = snapUser.state.viewNextSnapId;
            }
            if (snapStory.lastViewedSnapId < snapUser.state.lastViewedSnapId) {
                snapStory.lastViewedSnapId = snapUser.state.lastViewedSnapId;
                snapStory.sentLastViewedSnapId = snapUser.state.lastViewedSnapId;
            }
            if (TextUtils.isEmpty(snapUser.friendly)) {
                snapStory.friendly = friendlyNames.get(str);
            } else {
                snapStory.friendly = snapUser.friendly;
            }
            if (snapStory.patchVersion < snapUser.state.patchVersion) {
                this.protoController.requestUserSnapsPatch(str, snapUser.state.patchVersion);
            }
            persistStory(snapStory);
            saveSnaps(snapUser.snaps, snapStory, friendlyNames);
        }
        // Order matters here: stale stories are deleted, new logins get a full snap load, expired
        // snaps are dropped, and only then are listeners told once.
        clearStories(stories.keySet());
        requestNewHistories(newLogins);
        removeExpiredSnaps();
        notifyStoriesChanged();
    }

    private void requestNewHistories(List<String> list) {
        for (String sn : list) {
            this.protoController.requestUserSnaps(sn);
        }
    }

    /**
     * Story tails from every story that carries at least one of the given labels, with no viewed
     * filter.
     */
    public List<SnapItem> getSnapsByLabels(SnapUser.Label... labelArr) {
        return getFilteredSnaps(ViewFilter.ALL, labelArr);
    }

    List<SnapItem> getFilteredSnaps(int i, SnapUser.Label... labelArr) {
        // Starts from the snaps returned by listStoryTails and keeps each one whose story shares
        // at least one label bit with the requested mask. An empty query result short-circuits to
        // a new empty list.
        List<ru.pelraro.woof.dao.Snap> snaps = this.daoHolder.getSnapQueries().listStoryTails();
        if (snaps.isEmpty()) {
            return new ArrayList<>();
        }
        int labelMask = SnapStory.labelsToMask(Arrays.asList(labelArr));
        List<SnapItem> items = new ArrayList<>();
        for (ru.pelraro.woof.dao.Snap snap : snaps) {
            SnapStory story = this.daoHolder.getSnapStoryQueries().findById(snap.storyId);
            // Snaps whose story row is missing are skipped.
            if (!(story == null || (story.getLabelMask() & labelMask) == 0)) {
                SnapItem snapItem = this.viewerCache.getUnchecked(snap);
                if (i == ViewFilter.ALL || ((i != ViewFilter.VIEWED || !isSnapViewed(snapItem)) && (i != ViewFilter.UNVIEWED || isSnapViewed(snapItem)))) {
                    items.add(snapItem);
                }
            }
        }
        return items;
    }

    /**
     * Registers the callback with CallbackHolder, passes the current model to the registered
     * target at once on the caller's thread, and returns the reference as the Subscription.
     */
    public final Subscription subscribeViewer(String str, HistoryCallback historyCallback) {
        CallbackHolder.CallbackRef ref = CallbackHolder.register(HistoryCallback.class, historyCallback);
        deliverViewer(str, (HistoryCallback) ref.target);
        return ref;
    }

    void deliverViewer(String str, HistoryCallback historyCallback) {
        historyCallback.accept(createViewerModel(str, ViewFilter.ALL));
    }

    /**
     * An unknown login, or a story with no snaps, gives an empty viewer item. Otherwise the snaps
     * appear in listByStoryId order, filtered by the view filter i.
     */
    SnapViewerItem createViewerModel(String str, int i) {
        SnapStory story = this.daoHolder.getSnapStoryQueries().findBySn(str);
        if (story == null) {
            return new SnapViewerItem(Collections.emptyList());
        }
        List<ru.pelraro.woof.dao.Snap> snaps = this.daoHolder.getSnapQueries().listByStoryId(story.id);
        List<SnapItem> items;
        if (snaps.isEmpty()) {
            items = Collections.emptyList();
            return new SnapViewerItem(items);
        }
        items = new ArrayList<>();
        for (ru.pelraro.woof.dao.Snap snap : snaps) {
            SnapItem snapItem = this.viewerCache.getUnchecked(snap);
            if (i == ViewFilter.ALL || ((i != ViewFilter.VIEWED || !isSnapViewed(snapItem)) && (i != ViewFilter.UNVIEWED || isSnapViewed(snapItem)))) {
                items.add(snapItem);
            }
        }
        return new SnapViewerItem(items);
    }

    /**
     * Builds one viewer page per story tail returned by getFilteredSnaps, rotated so that the
     * story of login str comes first. For example, with stories [A, B, C] and str B, the pages
     * come out as [B, C, A].
     */
    public void loadViewerPages(String str, SnapUser.Label[] labelArr, int i, SnapUserLoadListener snapUserLoadListener) {
        List<SnapItem> filteredSnaps = getFilteredSnaps(i, labelArr);
        if (filteredSnaps.isEmpty()) {
            snapUserLoadListener.onViewersLoaded(Collections.emptyList());
            return;
        } else {
            int startIndex;
            for (startIndex = 0; startIndex < filteredSnaps.size(); startIndex++) {
                if (filteredSnaps.get(startIndex).snapStory.sn.equals(str)) {
                    break;
                }
            }
            // When str is not among the stories, startIndex ends at size and is reset to 0, so the
            // original order is kept.
            if (startIndex >= filteredSnaps.size()) {
                startIndex = 0;
            }
            // Rotate the pages so that the requested story comes first.
            if (startIndex != 0) {
                List<SnapItem> rotated = new ArrayList<>(filteredSnaps.size());
                rotated.addAll(filteredSnaps.subList(startIndex, filteredSnaps.size()));
                rotated.addAll(filteredSnaps.subList(0, startIndex));
                filteredSnaps = rotated;
            }
            List<SnapViewerItem> pages = new ArrayList<>();
            for (SnapItem snapItem : filteredSnaps) {
                // Each page is rebuilt from the full story with the same filter i.
                pages.add(createViewerModel(snapItem.snapStory.sn, i));
            }
            snapUserLoadListener.onViewersLoaded(pages);
            return;
        }
    }

    public void onPatchLoaded(String str, GetUserSnapsPatchResponse getUserSnapsPatchResponse) {
        SnapStory story = this.daoHolder.getSnapStoryQueries().findBySn(str);
        // With no story stored, there is nothing to patch, so the full snap list is requested
        // instead.
        if (story == null) {
            this.protoController.requestUserSnaps(str);
            return;
        }
        // The patch version is read back from the request parameters. A version that is not newer
        // than the stored one is ignored, so repeated or out-of-order patches change nothing.
        long patchVersion = ((GetUserSnapsPatch) ((RobustoRequest) Request.getHandler(getUserSnapsPatchResponse)).params).patchVersion;
        if (patchVersion > story.patchVersion) {
            for (GetUserSnapsPatchResponse.Patch patch : getUserSnapsPatchResponse.patch) {
                // Only "delete" entries are handled here; their targets are server snap ids
                // removed through removeSnapById, which also moves the tail.
                if ("delete".equals(patch.type)) {
                    for (Long target : patch.targets) {
                        removeSnapById(story, target.longValue());
                    }
                }
            }
            story.patchVersion = patchVersion;
            // Snaps carried in the patch are upserted without a names map, so reposted snaps get a
            // null sourceUrl.
            saveSnaps(getUserSnapsPatchResponse.snaps, story, Collections.emptyMap());
            persistStory(story);
            notifyStoriesChanged();
        }
    }

    public void onHistoryStateLoaded(String str, SnapHistoryStateResponse snapHistoryStateResponse) {
        SnapStory story = this.daoHolder.getSnapStoryQueries().findBySn(str);
        // Moves sentLastViewedSnapId forward only. lastViewedSnapId stays unchanged and no
        // listener is notified.
        if (story != null && story.sentLastViewedSnapId < snapHistoryStateResponse.state.lastViewedSnapId) {
            story.sentLastViewedSnapId = snapHistoryStateResponse.state.lastViewedSnapId;
            this.daoHolder.getSnapStoryDao().update(story);
        }
    }

    public final boolean isOwnStory(SnapStory snapStory) {
        Profile profile = this.profileController.getProfile();
        // Returns false when no profile is loaded.
        return profile != null && profile.credentials.getLogin().equals(snapStory.sn);
    }

    public void uploadSnap(MediaUploadInfo mediaUploadInfo, ru.pelraro.woof.dao.Snap snap) {
        Profile profile = this.profileController.getProfile();
        if (profile == null) {
            throw new IllegalStateException("Try upload without profile");
        }
        String login = profile.credentials.getLogin();
        // The first upload creates the user's own story, labelled myself and named after the
        // profile nickname.
        SnapStory story = this.daoHolder.getSnapStoryQueries().findBySn(login);
        if (story == null) {
            story = new SnapStory();
            story.sn = login;
            story.friendly = profile.nickname;
            story.setLabels(Collections.singletonList(SnapUser.Label.myself));
            this.daoHolder.getSnapStoryDao().insert(story);
        }
        Profile currentProfile = this.profileController.getProfile();
        if (currentProfile == null) {
            throw new IllegalStateException("Try upload without profile");
        }
        snap.type = mediaUploadInfo.quality;
        snap.sourceUrl = currentProfile.nickname;
        snap.ownerSn = currentProfile.credentials.getLogin();
        snap.url = mediaUploadInfo.filePath;
        snap.previewUrl = mediaUploadInfo.filePath;
        // The mask keeps the low 24 bits, dropping top-byte flags such as the sign bit; 4 is the
        // video code used in saveSnaps, so only videos read a duration from the file.
        if ((snap.type & 16777215) == 4) {
            snap.duration = IoUtils.getDuration(mediaUploadInfo.filePath);
        }
        // As in saveSnaps, sizeBytes holds the creation time and lastModified holds an expiry one
        // day later, in milliseconds.
        snap.sizeBytes = System.currentTimeMillis();
        snap.lastModified = snap.sizeBytes + ViewUtils.secondsToMillis(BaseUploadManager.SECONDS_IN_DAY);
        snap.storyId = story.id;
        // Not yet known to the server.
        snap.serverId = Long.MAX_VALUE;
        this.daoHolder.getSnapDao().insert(snap);
        // The new local snap becomes the story's tail at once.
        setCurrentSnapId(story, snap.id);
        notifyStoryUpdated(story);
    }

    /**
     * Returns the tail snap of the user's own story through the cache, or null when there is no
     * profile, no story or no tail row.
     */
    public SnapItem getCurrentUserSnap() {
        Profile profile = this.profileController.getProfile();
        if (profile != null) {
            SnapStory story = this.daoHolder.getSnapStoryQueries().findBySn(profile.credentials.getLogin());
            if (story != null) {
                ru.pelraro.woof.dao.Snap tailSnap = this.daoHolder.getSnapQueries().findById(story.tailSnapId);
                if (tailSnap != null) {
                    return this.viewerCache.getUnchecked(tailSnap);
                }
            }
        }
        return null;
    }

    public List<ru.pelraro.woof.dao.Snap> getAllSnaps() {
        // Every stored snap: the upload reconciler looks a pending upload's snap up by its local
        // id, and a snap still uploading has serverId Long.MAX_VALUE (see uploadSnap).
        return this.daoHolder.getSnapDao().query("");
    }

    /**
     * Inserts when the row id is 0, otherwise updates. The listener notification is optional and
     * gets null if storyId matches no story.
     */
    public void saveSnap(ru.pelraro.woof.dao.Snap snap, boolean notifyListeners) {
        if (snap.id == 0) {
            this.daoHolder.getSnapDao().insert(snap);
        } else {
            this.daoHolder.getSnapDao().update(snap);
        }
        if (notifyListeners) {
            notifyStoryUpdated(this.daoHolder.getSnapStoryQueries().findById(snap.storyId));
        }
    }

    /**
     * Update only, so the snap must already have a row.
     */
    public void updateSnap(ru.pelraro.woof.dao.Snap snap) {
        this.daoHolder.getSnapDao().update(snap);
        notifyStoryUpdated(this.daoHolder.getSnapStoryQueries().findById(snap.storyId));
    }

    public void removeSnap(ru.pelraro.woof.dao.Snap snap) {
        List<ru.pelraro.woof.dao.Snap> snaps = this.daoHolder.getSnapQueries().listByStoryId(snap.storyId);
        SnapStory story = this.daoHolder.getSnapStoryQueries().findById(snap.storyId);
        if (story != null) {
            // When the story's single remaining snap is this one, the whole story goes through
            // clear. Otherwise removeSnapFromStory also moves the tail. Listeners receive the
            // story object that was read before the deletion.
            if (snaps.size() == 1 && snaps.get(snaps.size() - 1).id == snap.id) {
                clear(story.sn);
            } else {
                removeSnapFromStory(snap, story);
            }
            notifyStoryUpdated(story);
        }
    }

    /**
     * Records locally that the story was viewed up to this server snap id. The cursor only moves
     * forward; SnapStoriesSyncCallback later sends it on while it is ahead of the sent one.
     */
    public void setLastViewed(SnapStory snapStory, long lastViewedSnapId) {
        if (snapStory.lastViewedSnapId < lastViewedSnapId) {
            snapStory.lastViewedSnapId = lastViewedSnapId;
            this.daoHolder.getSnapStoryDao().update(snapStory);
            notifyStoryUpdated(snapStory);
        }
    }

    void removeSnapById(SnapStory snapStory, long serverId) {
        // Looks the snap up by server id within this story; an unknown id does nothing.
        ru.pelraro.woof.dao.Snap snap = this.daoHolder.getSnapQueries().findByServerIdAndStoryId(snapStory.id, serverId);
        if (snap != null) {
            removeSnapFromStory(snap, snapStory);
        }
    }

    void removeSnapFromStory(ru.pelraro.woof.dao.Snap snap, SnapStory snapStory) {
        // After the row is deleted, its cached SnapItem is dropped and the tail moves to
        // findLatestByStoryId. If no snap is left, the whole story is cleared.
        this.daoHolder.getSnapDao().delete(snap);
        this.viewerCache.invalidate(snap);
        ru.pelraro.woof.dao.Snap tailSnap = this.daoHolder.getSnapQueries().findLatestByStoryId(snapStory.id);
        if (tailSnap == null) {
            clear(snapStory.sn);
        } else {
            setCurrentSnapId(snapStory, tailSnap.id);
        }
    }

    void removeExpiredSnaps() {
        // Goes through removeSnapById, so tails move and emptied stories are cleared exactly as
        // for server deletes.
        for (ru.pelraro.woof.dao.Snap snap : this.daoHolder.getSnapQueries().listExpiredBefore(System.currentTimeMillis())) {
            removeSnapById(this.daoHolder.getSnapStoryQueries().findById(snap.storyId), snap.serverId);
        }
    }

    void notifyStoriesChanged() {
        // The proxy passes the call to every subscribed SnapEventListener.
        this.storyListeners.getProxy().onStoriesChanged();
    }

    void notifyStoryUpdated(SnapStory snapStory) {
        this.storyListeners.getProxy().onStoryUpdated(snapStory);
    }

    void notifyBuddyListeners() {
        this.buddyListeners.getProxy();
        boolean hasNewSnap = this.hasBuddyNewSnap;
    }

    void notifyPromoListeners() {
        this.promoListeners.getProxy();
        boolean hasNewSnap = this.hasPromoNewSnap;
    }

    void clearStories(Set<String> set) {
        // Each login is cleared in its own transaction.
        for (String sn : set) {
            clear(sn);
        }
    }

    Map<String, SnapStory> getStoriesByLogin() {
        List<SnapStory> stories = this.daoHolder.getSnapStoryDao().query("");
        // An empty result gives the immutable empty map; if two stories share a login, the last
        // one wins.
        if (stories.isEmpty()) {
            return Collections.emptyMap();
        }
        Map<String, SnapStory> hashMap = new HashMap<>();
        for (SnapStory snapStory : stories) {
            hashMap.put(snapStory.sn, snapStory);
        }
        return hashMap;
    }

    public Subscription subscribeStories(SnapEventListener snapEventListener) {
        // The returned Subscription is the handle for stopping these notifications.
        return this.storyListeners.subscribe(snapEventListener);
    }

    /**
     * Maps each person's trimmed login to their friendly name; a repeated login keeps the last
     * name, and an empty list gives the immutable empty map.
     */
    private static Map<String, String> buildFriendlyNames(List<Person> list) {
        if (list.isEmpty()) {
            return Collections.emptyMap();
        }
        Map<String, String> hashMap = new HashMap<>();
        for (Person person : list) {
            hashMap.put(person.getTrimmedSn(), person.friendly);
        }
        return hashMap;
    }
}
