package ru.pelraro.woof.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.View;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import life.o.MainActivity_;
import life.o.R;
import ru.pelraro.jproto.robusto.methods.CreateChat;
import ru.pelraro.woof.chat.ServerSession;
import ru.pelraro.woof.chat.memechat.MemeChatScreen;
import ru.pelraro.woof.chatjoin.AppStorage;
import ru.pelraro.woof.screen.showcase.LiveChatHomeItemView;

/**
 * The showcase button opens the showcase; with the location permission denied the chat
 * home loads without a location (getChatHome), lists the public live chats under their heading
 * (first, as there are no promo snaps) below the whole search field,
 * is kept for five minutes, and a tapped chat opens.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowCaseScreenTest {

    @Test
    public void showcaseListsTheLiveChatsWithoutLocationAndOpensOne() throws Exception {
        // a fresh process: the chat home an earlier test loaded (or left loading) is not this one's
        ReflectionHelpers.setStaticField(AppStorage.class, "instance_", null);
        ServerSession session = ServerSession.start();
        try {
            session.app("me");
            // another account's chat: me's own would be dismissed from the showcase if its membership reached the app
            // after the chat home (ChatContactListener), and listed if before
            CreateChat.RequestParams params = new CreateChat.RequestParams();
            params.name = "Night walk";
            params.isPublic = true;
            params.live = true;
            ServerSession.robusto(session.login(ServerSession.newContext(), "nina"), new CreateChat(params));
            MainActivity_ host = session.host();
            View root = host.getWindow().getDecorView();

            // the camera at the start asks first; then the showcase asks for the location, which is denied
            answer(host, PackageManager.PERMISSION_GRANTED);
            root.findViewById(R.id.showcaseButton).performClick();
            assertTrue(ServerSession.waitFor(() -> shadowOf(host).getLastRequestedPermission().requestCode == 1003));
            answer(host, PackageManager.PERMISSION_DENIED);
            assertTrue(ServerSession.waitFor(() -> ServerSession.find(root, LiveChatHomeItemView.class) != null));
            LiveChatHomeItemView tile = ServerSession.find(root, LiveChatHomeItemView.class);
            assertEquals("Night walk", tile.getCurrentItem().getName());
            // "Recommended" heads its chats across the whole row
            View list = root.findViewById(R.id.showcase_list);
            java.util.ArrayList<View> caption = new java.util.ArrayList<>();
            list.findViewsWithText(caption, host.getString(R.string.showcase_recommended), View.FIND_VIEWS_WITH_TEXT);
            assertEquals(list.getWidth(), caption.get(0).getWidth());
            // with no promo snaps there is no snap row above it: it is the list's first row
            java.util.ArrayList<View> first = new java.util.ArrayList<>();
            ((android.view.ViewGroup) list).getChildAt(0).findViewsWithText(first, host.getString(R.string.showcase_recommended), View.FIND_VIEWS_WITH_TEXT);
            assertEquals(caption, first);
            assertTrue(tile.getTop() >= caption.get(0).getBottom());
            // the search bar takes the status bar's padding: its field shows whole below it, the list's first row below the bar
            View bar = host.findViewById(R.id.showcase_screen).findViewById(R.id.search_bar), field = bar.findViewById(R.id.search_view);
            assertTrue(field.getTop() >= bar.getPaddingTop() && field.getBottom() <= bar.getHeight() && ((android.view.ViewGroup) list).getChildAt(0).getTop() >= bar.getBottom());
            assertTrue(AppStorage.getInstance(host).preferences.getLastUpdateTime().get() > SystemClock.elapsedRealtime());

            tile.performClick();
            assertTrue(ServerSession.waitFor(() -> ServerSession.find(root, MemeChatScreen.class) != null));
        } finally {
            session.stop();
        }
    }

    /** Hands the user's answer to the permission request now showing back, as the system does. */
    private static void answer(Activity host, int result) {
        ShadowActivity.PermissionsRequest asked = shadowOf(host).getLastRequestedPermission();
        int[] results = new int[asked.requestedPermissions.length];
        Arrays.fill(results, result);
        Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        ReflectionHelpers.callInstanceMethod(Activity.class, host, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, asked.requestCode), ClassParameter.from(Intent.class, data));
    }
}
