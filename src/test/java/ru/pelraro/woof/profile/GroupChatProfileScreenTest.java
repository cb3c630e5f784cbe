package ru.pelraro.woof.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import life.o.MainActivity_;
import life.o.R;
import ru.pelraro.jproto.robusto.methods.CreateChat;
import ru.pelraro.jproto.robusto.methods.FindChat;
import ru.pelraro.jproto.robusto.methods.GetChatInfo;
import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.jproto.wim.dto.FindChatCriteria;
import ru.pelraro.jproto.wim.dto.request.TextMessageRequest;
import ru.pelraro.woof.chat.ServerSession;
import ru.pelraro.woof.chat.memechat.MemeChatScreen;
import ru.pelraro.woof.profile.groupchat.AdminListScreen;
import ru.pelraro.woof.profile.groupchat.MemberListScreen;

/**
 * A chat's link (olife://chat/stamp) opens the profile of a chat one is not in, with
 * the member and admin counts getChatInfo gives beside their labels; Admins lists the creator;
 * Members, searched, opens the tapped member's profile. Leave, from the profile a member opens in
 * the chat, takes them out of it.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupChatProfileScreenTest {

    @Test
    public void chatLinkOpensProfileWithCountAndMembersOpenTheirProfile() throws Exception {
        ServerSession session = ServerSession.start();
        MainActivity_ host = null;
        try {
            session.named("gil", "Gil");
            session.named("gina", "Gina");
            WimNetwork greta = session.named("greta", "Greta");
            CreateChat.RequestParams params = new CreateChat.RequestParams();
            params.name = "Walkers";
            params.isPublic = true;
            params.members = Arrays.asList(new CreateChat.Member("gil"), new CreateChat.Member("gina"));
            ServerSession.robusto(greta, new CreateChat(params));
            String stamp = ServerSession.robusto(greta, new FindChat(new FindChatCriteria(
                    new FindChatCriteria.Builder("walkers")))).chats.get(0).stamp;
            session.app("bob");
            host = session.host(new Intent(Intent.ACTION_VIEW, Uri.parse("olife://chat/" + stamp)));
            View root = host.getWindow().getDecorView();

            assertTrue(ServerSession.waitFor(() -> ServerSession.find(root, GroupChatProfileScreen.class) != null));
            GroupChatProfileScreen profile = ServerSession.find(root, GroupChatProfileScreen.class);
            assertTrue(ServerSession.waitFor(() -> "3".contentEquals(profile.memberListView.getText())));
            assertEquals("Walkers", profile.nameView.getText().toString());
            // each count stands in its row beside the row's label; a tap on the label opens the list
            assertEquals("1", profile.adminListView.getText().toString());
            assertEquals(profile.adminListView.getParent(), label(profile, "Admins").getParent());
            assertEquals(profile.memberListView.getParent(), label(profile, "Members").getParent());

            // Admins: the creator alone, as getChatAdmins lists them
            profile.adminListView.performClick();
            assertTrue(ServerSession.waitFor(() -> ServerSession.find(root, AdminListScreen.class) != null));
            AdminListScreen admins = ServerSession.find(root, AdminListScreen.class);
            assertTrue(ServerSession.waitFor(() -> ((RecyclerView) admins.findViewById(R.id.list)).getChildCount() == 1));
            host.onBackPressed();
            assertTrue(ServerSession.waitFor(() -> ServerSession.find(root, AdminListScreen.class) == null));

            ServerSession.tap(host, label(profile, "Members"));
            assertTrue(ServerSession.waitFor(() -> ServerSession.find(root, MemberListScreen.class) != null));
            MemberListScreen members = ServerSession.find(root, MemberListScreen.class);
            RecyclerView list = members.findViewById(R.id.list);
            assertTrue(ServerSession.waitFor(() -> list.getChildCount() == 3));
            members.findViewById(R.id.search_button).performClick();
            ((TextView) members.findViewById(R.id.search_query)).setText("gil");
            assertTrue(ServerSession.waitFor(() -> list.getChildCount() == 1));
            list.getChildAt(0).performClick();
            assertTrue(ServerSession.waitFor(() -> ServerSession.find(root, SwipeProfileScreen.class) != null
                    && "gil".equals(ServerSession.find(root, SwipeProfileScreen.class).contact.getKey())));
        } finally {
            // Closed as back does, so the member list lets go of the contacts it listens to.
            if (host != null) host.clearStack();
            session.stop();
        }
    }

    @Test
    public void leaveFromTheChatsProfileTakesTheUserOutOfTheChat() throws Exception {
        ServerSession session = ServerSession.start();
        try {
            WimNetwork greta = session.named("greta", "Greta");
            session.app("bob");
            CreateChat.RequestParams params = new CreateChat.RequestParams();
            params.name = "Walkers";
            params.isPublic = true;
            params.members = Arrays.asList(new CreateChat.Member("bob"));
            ServerSession.robusto(greta, new CreateChat(params));
            String sn = ServerSession.robusto(greta, new FindChat(new FindChatCriteria(
                    new FindChatCriteria.Builder("walkers")))).chats.get(0).sn;
            greta.sendRequest(new TextMessageRequest(sn, "hello", 1, false, TextMessageRequest.Type.text));
            MainActivity_ host = session.host();
            View root = host.getWindow().getDecorView();
            ServerSession.openRecent(host, "Walkers");
            assertTrue(ServerSession.waitFor(() -> ServerSession.shown(root, MemeChatScreen.class) != null));
            ServerSession.shown(root, MemeChatScreen.class).findViewById(R.id.meme_chat_screen_head).performClick();
            assertTrue(ServerSession.waitFor(() -> ServerSession.find(root, GroupChatProfileScreen.class) != null));
            ServerSession.find(root, GroupChatProfileScreen.class).findViewById(R.id.settings).performClick();
            assertTrue(ServerSession.waitFor(() -> root.findViewById(R.id.dialog_choice_screen_yes) != null));
            root.findViewById(R.id.dialog_choice_screen_yes).performClick();
            GetChatInfo.Builder chat = new GetChatInfo.Builder();
            chat.sn = sn;
            GetChatInfo info = new GetChatInfo(chat);
            assertTrue(ServerSession.waitFor(() -> {
                try {
                    return ServerSession.robusto(greta, info).membersCount == 1;
                } catch (java.io.IOException e) {
                    throw new AssertionError(e);
                }
            }));
        } finally {
            session.stop();
        }
    }

    private static View label(View profile, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        profile.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }
}
