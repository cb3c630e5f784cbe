package ru.pelraro.woof.profile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import life.o.MainActivity_;
import life.o.R;
import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.jproto.wim.dto.ContactAddInfo;
import ru.pelraro.jproto.wim.dto.request.AddBuddyRequest;
import ru.pelraro.woof.chat.ServerSession;
import ru.pelraro.woof.controller.contacts.ContactsComponent;
import ru.pelraro.woof.controller.proto.WimController;
import ru.pelraro.woof.screen.snap.StoryRecentTest;
import ru.pelraro.woof.screen.snap.viewer.SnapPageView;

/**
 * Someone's profile (here from their chat's header) shows their name, for a contact with no display
 * name their sn; Block in its menu puts them on the server's ignore list, and the menu then offers Unblock;
 * a drag up opens their story.
 */
@RunWith(RobolectricTestRunner.class)
public class SwipeProfileScreenTest {

    @Test
    public void profileShowsTheNameBlockReachesTheServerAndADragUpOpensTheStory() throws Exception {
        ServerSession session = ServerSession.start();
        try {
            WimNetwork sam = session.login(ServerSession.newContext(), "sam");
            MainActivity_ host = session.recents("sam");
            WimNetwork me = WimController.getInstanceAsync(host).wimNetwork;
            me.sendRequest(new AddBuddyRequest(ContactAddInfo.fromSn("sam")));
            assertTrue(ServerSession.waitFor(() -> ContactsComponent.getInstance(host).findContact("sam") != null));
            StoryRecentTest.upload(session, sam, "story.jpg", StoryRecentTest.jpeg(40, 30, android.graphics.Color.RED), "&is_snap=1&ttl=86400");
            View root = host.getWindow().getDecorView();
            assertTrue(ServerSession.until(() -> StoryRecentTest.cell(root, "sam") != null));
            ServerSession.openRecent(host, "sam");
            assertTrue(ServerSession.until(() -> root.findViewById(R.id.meme_chat_screen_head) != null));
            ServerSession.tap(host, root.findViewById(R.id.meme_chat_screen_head));
            assertTrue(ServerSession.until(() -> ServerSession.shown(root, MiniProfileScreen.class) != null));
            MiniProfileScreen profile = ServerSession.find(root, MiniProfileScreen.class);
            TextView name = profile.findViewById(R.id.name);
            assertTrue(ServerSession.waitFor(() -> "sam".contentEquals(name.getText())));

            root.findViewById(R.id.profile_settings).performClick();
            assertTrue(ServerSession.waitFor(() -> item(root, host.getString(R.string.block)) != null));
            item(root, host.getString(R.string.block)).performClick();
            assertTrue(ServerSession.waitFor(() -> session.ignores(me.aimsid).contains("\"sam\"")));
            root.findViewById(R.id.profile_settings).performClick();
            assertTrue(ServerSession.waitFor(() -> item(root, host.getString(R.string.unblock)) != null));
            item(root, host.getString(R.string.unblock)).performClick();

            // a finger dragged up the profile
            long down = SystemClock.uptimeMillis();
            for (int step = 0; step <= 10; step++) {
                host.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), step == 0 ? MotionEvent.ACTION_DOWN
                        : step == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 50, 300 - 20 * step, 0));
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            }
            assertTrue(ServerSession.until(() -> ServerSession.shown(root, UserSnapViewScreen.class) != null
                    && ServerSession.shown(root, SnapPageView.class) != null && ServerSession.shown(root, SnapPageView.class).getBoundData() != null));
        } finally {
            session.stop();
        }
    }

    /** The shown menu item with this text (the clickable view that holds it). */
    private static View item(View view, String text) {
        if (view.isShown() && view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            View clickable = view;
            while (!clickable.hasOnClickListeners() && clickable.getParent() instanceof View) {
                clickable = (View) clickable.getParent();
            }
            return clickable;
        }
        for (int i = view instanceof ViewGroup ? ((ViewGroup) view).getChildCount() - 1 : -1; i >= 0; i--) {
            View found = item(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
