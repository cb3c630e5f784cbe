package ru.pelraro.woof.controller.snap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ru.pelraro.jproto.robusto.GetSnapHomeResponse;
import ru.pelraro.jproto.wim.dto.SnapUser;
import ru.pelraro.jproto.wim.dto.response.events.Snap;
import ru.pelraro.woof.controller.contacts.ChatSessionController;
import ru.pelraro.woof.controller.profile.ProfileStore;
import ru.pelraro.woof.controller.storage.DaoManager;
import ru.pelraro.woof.dao.SnapStory;
import ru.pelraro.woof.screen.snap.SnapItem;
import ru.pelraro.woof.screen.snap.viewer.SnapViewerItem;

/**
 * A snap home reply updates the Snap/SnapStory tables, drops the snaps whose TTL has run out
 * and the stories the reply no longer holds; the viewer reads them back.
 */
@RunWith(RobolectricTestRunner.class)
public class SnapAccessCheckerTest {
    private static final long NOW = System.currentTimeMillis() / 1000;
    private final SnapAccessChecker snaps = new SnapAccessChecker();

    @Before
    public void setUp() throws ReflectiveOperationException {
        DaoManager dao = new DaoManager();
        java.lang.reflect.Field context = DaoManager.class.getDeclaredField("context");
        context.setAccessible(true);
        context.set(dao, RuntimeEnvironment.getApplication());
        snaps.daoHolder = dao;
        snaps.profileController = new ProfileStore();
        snaps.contactController = new ChatSessionController();
        snaps.contactController.daoManager = dao;
        // Stories already known, so no full-history request goes out for them.
        snaps.saveStory(story("bob"));
        snaps.saveStory(story("carol"));
    }

    private static SnapStory story(String sn) {
        SnapStory story = new SnapStory();
        story.sn = sn;
        story.setLabels(Collections.singletonList(SnapUser.Label.buddy));
        return story;
    }

    private static Snap snap(long snapId, long sentSecondsAgo) {
        Snap snap = new Snap();
        snap.snapId = snapId;
        snap.contentType = "image/jpeg";
        snap.timestamp = NOW - sentSecondsAgo;
        snap.ttl = 86400;
        return snap;
    }

    private static SnapUser user(String sn, long viewed, Snap... snaps) {
        SnapUser user = new SnapUser();
        user.sn = sn;
        user.labels = Collections.singletonList(SnapUser.Label.buddy);
        user.state.viewNextSnapId = viewed;
        user.state.lastViewedSnapId = viewed;
        user.snaps = new ArrayList<>(Arrays.asList(snaps));
        return user;
    }

    private void home(SnapUser... users) {
        GetSnapHomeResponse response = new GetSnapHomeResponse();
        response.users = Arrays.asList(users);
        snaps.onSnapHomeLoaded(response);
    }

    private List<SnapItem> viewer(String sn) {
        final List<SnapViewerItem> loaded = new ArrayList<>();
        snaps.subscribeViewer(sn, loaded::add);
        return loaded.get(0).snaps;
    }

    private List<Long> serverIds(String sn) {
        List<Long> ids = new ArrayList<>();
        for (SnapItem item : viewer(sn)) ids.add(item.snap.serverId);
        return ids;
    }

    private SnapStory stored(String sn) {
        final List<SnapStory> stories = new ArrayList<>();
        snaps.loadStoriesCallback(stories::addAll);
        for (SnapStory story : stories) {
            if (story.sn.equals(sn)) return story;
        }
        return null;
    }

    @Test
    public void homeReplyStoresSnapsAndDropsExpiredSnapsAndAbsentStories() {
        home(user("bob", 0, snap(20, 60), snap(10, 2 * 86400)), user("carol", 0, snap(30, 60)));
        assertEquals("the expired snap is gone", Collections.singletonList(20L), serverIds("bob"));
        assertEquals(Collections.singletonList(30L), serverIds("carol"));
        SnapItem bobs = viewer("bob").get(0);
        assertEquals("bob", bobs.snap.ownerSn);
        assertEquals((NOW - 60 + 86400) * 1000, bobs.snap.lastModified);
        assertEquals(bobs.snap.id, stored("bob").tailSnapId);

        home(user("bob", 0, snap(21, 30), snap(20, 60)));
        assertEquals(Arrays.asList(20L, 21L), serverIds("bob"));
        assertEquals("the newest snap is the tail", viewer("bob").get(1).snap.id, stored("bob").tailSnapId);
        assertEquals("a story the home list no longer holds is cleared", null, stored("carol"));
        assertTrue(serverIds("carol").isEmpty());
    }

    @Test
    public void viewCursorsOnlyMoveForward() {
        home(user("bob", 20, snap(21, 30), snap(20, 60)));
        List<SnapItem> items = viewer("bob");
        assertTrue(snaps.isSnapViewed(items.get(0)));
        assertFalse("newer than the viewed cursor", snaps.isSnapViewed(items.get(1)));

        home(user("bob", 10, snap(21, 30), snap(20, 60)));
        assertEquals("an older reply does not undo the views", 20, stored("bob").lastViewedSnapId);

        // Viewing the newer snap moves the local cursor on; the sent one waits for the sync.
        snaps.setLastViewed(items.get(1).snapStory, 21);
        assertTrue(snaps.isSnapViewed(items.get(1)));
        assertEquals(21, stored("bob").lastViewedSnapId);
        assertEquals(20, stored("bob").sentLastViewedSnapId);
    }

    @Test
    public void removingTheNewestSnapLeavesTheStoryOnItsOlderSnap() {
        home(user("bob", 0, snap(21, 30), snap(20, 60)));
        List<SnapItem> items = viewer("bob");
        snaps.removeSnap(items.get(1).snap);
        assertEquals(items.get(0).snap.id, stored("bob").tailSnapId);
        assertEquals("the story still lists", 1, snaps.getSnapsByLabels(SnapUser.Label.buddy).size());
    }
}
