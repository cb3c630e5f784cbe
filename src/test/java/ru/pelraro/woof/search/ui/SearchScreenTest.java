package ru.pelraro.woof.search.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import life.o.MainActivity_;
import life.o.R;
import ru.pelraro.jproto.robusto.methods.CreateChat;
import ru.pelraro.jproto.wim.dto.ContactAddInfo;
import ru.pelraro.jproto.wim.dto.request.AddBuddyRequest;
import ru.pelraro.woof.chat.ServerSession;
import ru.pelraro.woof.chat.memechat.MemeChatScreen;
import ru.pelraro.woof.controller.contacts.ContactsComponent;
import ru.pelraro.woof.screen.JoinLivechatScreen;

/**
 * Jobs 50, 52, 54: the Recents search bar opens search; a typed query lists the contacts whose name
 * has it (also typed in another alphabet), the account with that nick (Add makes it a contact) and the public chats with that name
 * (tapped, Join opens the chat).
 */
@RunWith(RobolectricTestRunner.class)
public class SearchScreenTest {
    private ServerSession session;
    private MainActivity_ host;

    @Before
    public void start() throws Exception {
        session = ServerSession.start();
        session.named("sara", "Sara Walker");
        session.named("erin", "Erin Stone");
        CreateChat.RequestParams params = new CreateChat.RequestParams();
        params.name = "Walkers Club";
        params.isPublic = true;
        params.live = true;
        ServerSession.robusto(session.named("cora", "Cora"), new CreateChat(params));
        // sara is bob's contact, erin is not
        session.app("bob").wimNetwork.sendRequest(new AddBuddyRequest(ContactAddInfo.fromSn("sara")));
        host = session.host();
        assertTrue(ServerSession.waitFor(() -> ContactsComponent.getInstance(host).findContact("sara") != null));
    }

    @After
    public void stop() throws Exception {
        session.stop();
    }

    @Test
    public void partOfAContactsNameInAnotherAlphabetListsItAndOpensTheChat() throws Exception {
        row(search("Сара"), "Sara Walker").performClick();
        assertTrue(ServerSession.waitFor(() -> find(MemeChatScreen.class) != null));
    }

    @Test
    public void nickOfAStrangerListsItAndAddMakesAContact() throws Exception {
        RecyclerView list = search("erin stone");
        row(list, "Erin Stone").findViewById(R.id.add).performClick();
        // shown once the server has taken the new contact
        assertTrue(ServerSession.waitFor(() -> titled(list, "Erin Stone").findViewById(R.id.adding_done).isShown()));
    }

    @Test
    public void chatNameListsThePublicChatAndJoinOpensIt() throws Exception {
        row(search("walkers"), "Walkers Club").performClick();
        assertTrue(ServerSession.waitFor(() -> find(JoinLivechatScreen.class) != null));
        find(JoinLivechatScreen.class).findViewById(R.id.join_chat).performClick();
        assertTrue(ServerSession.waitFor(() -> find(MemeChatScreen.class) != null));
    }

    /** Types the query in the search opened from the Recents bar; the list after the debounce. */
    private RecyclerView search(String query) {
        host.findViewById(R.id.search_view).performClick();
        ((TextView) host.findViewById(R.id.search_query)).setText(query);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return host.findViewById(R.id.search_result);
    }

    private static View row(RecyclerView list, String title) throws InterruptedException {
        assertTrue(title, ServerSession.waitFor(() -> titled(list, title) != null));
        return titled(list, title);
    }

    private static View titled(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (title.contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText())) return list.getChildAt(i);
        }
        return null;
    }

    private <T extends View> T find(Class<T> type) {
        return ServerSession.find(host.getWindow().getDecorView(), type);
    }
}
