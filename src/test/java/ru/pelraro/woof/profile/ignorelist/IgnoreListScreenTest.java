package ru.pelraro.woof.profile.ignorelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import life.o.MainActivity_;
import life.o.R;
import ru.pelraro.woof.chat.ServerSession;
import ru.pelraro.woof.controller.proto.ProtoClient;
import ru.pelraro.woof.dao.UiContact;

/** Settings → Blocked lists the accounts on the server's ignore list by name, and Unblock takes one off it. */
@RunWith(RobolectricTestRunner.class)
public class IgnoreListScreenTest {

    @Test
    public void blockedListShowsTheIgnoredAccountAndUnblockRemovesIt() throws Exception {
        ServerSession session = ServerSession.start();
        try {
            session.named("alice", "Alice");
            ProtoClient client = session.app("bob");
            String aimsid = client.wimNetwork.aimsid;
            client.ignoreContact("alice", new ProtoClient.OperationCallback() {
                @Override public void onSuccess() { }
                @Override public void onFailure() { }
            });
            assertTrue(ServerSession.waitFor(() -> session.ignores(aimsid).contains("\"alice\"")));
            MainActivity_ host = session.host();
            View root = host.getWindow().getDecorView();

            host.findViewById(R.id.profile_screen_settings).performClick();
            ServerSession.waitFor(() -> root.findViewById(R.id.blocked_item) != null);
            root.findViewById(R.id.blocked_item).performClick();
            assertTrue(ServerSession.waitFor(() -> find(root, IgnoredContactView.class) != null));
            IgnoredContactView row = find(root, IgnoredContactView.class);
            assertEquals("alice", ((UiContact) row.getBoundData()).getKey());
            assertEquals("Alice", ((TextView) row.findViewById(R.id.title)).getText().toString());

            row.findViewById(R.id.unblock).performClick();
            assertTrue(ServerSession.waitFor(() -> !session.ignores(aimsid).contains("\"alice\"")));
            assertTrue(ServerSession.waitFor(() -> find(root, IgnoredContactView.class) == null));
        } finally {
            session.stop();
        }
    }

    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root) && root.isAttachedToWindow()) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
