package ru.pelraro.woof.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import life.o.MainActivity_;
import life.o.R;
import ru.pelraro.jproto.robusto.methods.CreateChat;
import ru.pelraro.util.LoadResult;
import ru.pelraro.woof.chat.ServerSession;
import ru.pelraro.woof.controller.contacts.ContactsComponent;
import ru.pelraro.woof.dao.UiContact;
import ru.pelraro.woof.profile.groupchat.MemberListScreen;

/** Jobs 43, 44: a group chat's header opens its profile with the member count getChatInfo gives; Members, searched, opens the tapped member's profile. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatProfileScreenTest {
    private MainActivity_ host;

    @Test
    public void headerOpensProfileWithCountAndMembersOpenTheirProfile() throws Exception {
        ServerSession session = ServerSession.start();
        try {
            session.inbox("alice");
            CreateChat.RequestParams params = new CreateChat.RequestParams();
            params.name = "Walkers " + System.nanoTime();
            params.members = Collections.singletonList(new CreateChat.Member("alice"));
            session.app("bob").createChat(params, null);
            host = session.host();
            UiContact[] chat = new UiContact[1];
            assertTrue(ServerSession.waitFor(() -> (chat[0] = chat(host, params.name)) != null));

            host.openChat(chat[0], true);
            ServerSession.waitFor(() -> host.findViewById(R.id.meme_chat_screen_head) != null);
            host.findViewById(R.id.meme_chat_screen_head).performClick();
            ServerSession.waitFor(() -> find(host, GroupChatProfileScreen.class) != null);
            GroupChatProfileScreen profile = find(host, GroupChatProfileScreen.class);
            ServerSession.waitFor(() -> params.name.contentEquals(profile.nameView.getText())
                    && "2".contentEquals(profile.memberListView.getText()));
            assertEquals(params.name, profile.nameView.getText().toString());
            assertEquals("2", profile.memberListView.getText().toString());

            profile.memberListView.performClick();
            ServerSession.waitFor(() -> find(host, MemberListScreen.class) != null);
            MemberListScreen members = find(host, MemberListScreen.class);
            RecyclerView list = members.findViewById(R.id.list);
            assertTrue(ServerSession.waitFor(() -> list.getChildCount() == 2));
            members.findViewById(R.id.search_button).performClick();
            ((TextView) members.findViewById(R.id.search_query)).setText("ali");
            assertTrue(ServerSession.waitFor(() -> list.getChildCount() == 1));
            list.getChildAt(0).performClick();
            assertTrue(ServerSession.waitFor(() -> find(host, SwipeProfileScreen.class) != null
                    && "alice".equals(find(host, SwipeProfileScreen.class).contact.getKey())));
        } finally {
            // Closed as back does, so the member list lets go of the contacts it listens to.
            if (host != null) host.clearStack();
            session.stop();
        }
    }

    /** The group chat of that name among the app's contacts. */
    private static UiContact chat(MainActivity_ host, String name) {
        LoadResult<UiContact> contacts = new LoadResult<>();
        ContactsComponent.getInstance(host).loadContacts(contacts);
        for (int i = 0; i < contacts.size; i++) {
            if (name.equals(contacts.get(i).getName())) return contacts.get(i);
        }
        return null;
    }

    private static <T extends View> T find(MainActivity_ host, Class<T> type) {
        return ServerSession.find(host.getWindow().getDecorView(), type);
    }
}
