package ru.pelraro.woof.profile;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import life.o.MainActivity_;
import life.o.R;
import ru.pelraro.jproto.wim.dto.ContactAddInfo;
import ru.pelraro.jproto.wim.dto.request.AddBuddyRequest;
import ru.pelraro.woof.chat.ServerSession;
import ru.pelraro.woof.controller.contacts.ContactsComponent;
import ru.pelraro.woof.controller.proto.ProtoClient;

/**
 * Job 42: someone's profile (here from their link) shows their name, for a contact with no display
 * name the sn its buddy entry falls back to; Block in its menu puts them on the server's ignore
 * list, and the menu then offers Unblock.
 */
@RunWith(RobolectricTestRunner.class)
public class SwipeProfileScreenTest {

    @Test
    public void profileShowsTheNameAndBlockReachesTheServer() throws Exception {
        ServerSession session = ServerSession.start();
        try {
            session.login(ServerSession.newContext(), "sam");
            ProtoClient bob = session.app("bob");
            bob.wimNetwork.sendRequest(new AddBuddyRequest(ContactAddInfo.fromSn("sam")));
            assertTrue(ServerSession.waitFor(() -> ContactsComponent.getInstance(RuntimeEnvironment.getApplication()).findContact("sam") != null));
            MainActivity_ host = session.host(new Intent(Intent.ACTION_VIEW, Uri.parse("olife://people/sam")));
            View root = host.getWindow().getDecorView();
            assertTrue(ServerSession.waitFor(() -> ServerSession.find(root, MiniProfileScreen.class) != null));
            TextView name = ServerSession.find(root, MiniProfileScreen.class).findViewById(R.id.name);
            assertTrue(ServerSession.waitFor(() -> "sam".contentEquals(name.getText())));

            root.findViewById(R.id.profile_settings).performClick();
            assertTrue(ServerSession.waitFor(() -> item(root, host.getString(R.string.block)) != null));
            item(root, host.getString(R.string.block)).performClick();
            assertTrue(ServerSession.waitFor(() -> session.ignores(bob.wimNetwork.aimsid).contains("\"sam\"")));
            root.findViewById(R.id.profile_settings).performClick();
            assertTrue(ServerSession.waitFor(() -> item(root, host.getString(R.string.unblock)) != null));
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
