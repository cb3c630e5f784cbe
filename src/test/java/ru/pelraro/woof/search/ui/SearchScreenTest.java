package ru.pelraro.woof.search.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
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
import org.robolectric.annotation.GraphicsMode;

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
 * The Recents search bar opens search; a typed query lists the contacts whose name
 * has it (also typed in another alphabet), the account with that nick (Add makes it a contact) and the public chats with that name
 * (tapped, Join opens the chat); the join button's label reads while a join waits for the admin and on a chat
 * already joined.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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

    @Test
    public void joinButtonReadsWhilePendingAndOnAChatAlreadyJoined() throws Exception {
        CreateChat.RequestParams params = new CreateChat.RequestParams();
        params.name = "Walkers Guild";
        params.isPublic = true;
        params.joinModeration = true;
        ServerSession.robusto(session.named("dora", "Dora"), new CreateChat(params));
        params.name = "Walkers Home";
        params.joinModeration = false;
        ServerSession.robusto(session.login(ServerSession.newContext(), "bob"), new CreateChat(params));

        row(search("guild"), "Walkers Guild").performClick();
        assertTrue(ServerSession.waitFor(() -> find(JoinLivechatScreen.class) != null));
        TextView join = find(JoinLivechatScreen.class).findViewById(R.id.join_chat);
        join.performClick();
        assertTrue(ServerSession.waitFor(() -> host.getString(R.string.livechat_pending).contentEquals(join.getText())));
        assertTrue(readable(join));

        host.onBackPressed();
        assertTrue(ServerSession.until(() -> find(JoinLivechatScreen.class) == null));
        row(search("home"), "Walkers Home", GroupResultView.class).performClick();
        assertTrue(ServerSession.waitFor(() -> find(JoinLivechatScreen.class) != null));
        TextView open = find(JoinLivechatScreen.class).findViewById(R.id.join_chat);
        assertEquals(host.getString(R.string.alpha_chat_open), open.getText().toString());
        assertTrue(ServerSession.waitFor(() -> open.getWidth() > 0));
        assertTrue(readable(open));
    }

    /** Whether the label's colour stands out from the middle of the button drawn behind it (contrast 3:1 at least). */
    private static boolean readable(TextView button) {
        Bitmap drawn = Bitmap.createBitmap(button.getWidth(), button.getHeight(), Bitmap.Config.ARGB_8888);
        button.getBackground().draw(new Canvas(drawn));
        double text = luminance(button.getCurrentTextColor());
        double back = luminance(drawn.getPixel(button.getWidth() / 2, button.getHeight() / 2));
        return (Math.max(text, back) + 0.05) / (Math.min(text, back) + 0.05) >= 3;
    }

    private static double luminance(int color) {
        double[] weights = {0.2126, 0.7152, 0.0722};
        int[] channels = {Color.red(color), Color.green(color), Color.blue(color)};
        double sum = 0;
        for (int i = 0; i < 3; i++) {
            double c = channels[i] / 255.0;
            sum += weights[i] * (c <= 0.03928 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4));
        }
        return sum;
    }

    /** Types the query in the search opened from the Recents bar; the list after the debounce. */
    private RecyclerView search(String query) {
        host.findViewById(R.id.search_view).performClick();
        ((TextView) host.findViewById(R.id.search_query)).setText(query);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return host.findViewById(R.id.search_result);
    }

    private static View row(RecyclerView list, String title) throws InterruptedException {
        return row(list, title, View.class);
    }

    /** The row of that kind titled so (a chat I am in is listed among my contacts and among the public chats). */
    private static View row(RecyclerView list, String title, Class<? extends View> kind) throws InterruptedException {
        assertTrue(title, ServerSession.waitFor(() -> titled(list, title, kind) != null));
        return titled(list, title, kind);
    }

    private static View titled(RecyclerView list, String title) {
        return titled(list, title, View.class);
    }

    private static View titled(RecyclerView list, String title, Class<? extends View> kind) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (kind.isInstance(child) && title.contentEquals(((TextView) child.findViewById(R.id.title)).getText())) return child;
        }
        return null;
    }

    private <T extends View> T find(Class<T> type) {
        return ServerSession.find(host.getWindow().getDecorView(), type);
    }
}
