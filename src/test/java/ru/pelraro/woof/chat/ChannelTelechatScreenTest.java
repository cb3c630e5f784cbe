package ru.pelraro.woof.chat;

import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import life.o.MainActivity_;
import life.o.R;
import ru.pelraro.jproto.wim.dto.request.TextMessageRequest;
import ru.pelraro.woof.controller.contacts.ContactItem;
import ru.pelraro.woof.controller.contacts.ContactsComponent;

/** Job 36: Follow on a channel's message in the channel viewer adds the channel as a contact. */
@RunWith(RobolectricTestRunner.class)
public class ChannelTelechatScreenTest {

    @Test
    public void followAddsTheChannel() throws Exception {
        ServerSession session = ServerSession.start();
        try {
            session.app("bob");
            session.login(ServerSession.newContext(), "news")
                    .sendRequest(new TextMessageRequest("bob", "today's news", 1, true, TextMessageRequest.Type.text));
            MainActivity_ host = session.host();
            ChannelTelechatScreen screen = ChannelTelechatScreen_.create(host, ContactItem.fromScreenNameAndName("news", "News"));
            host.addLifecycleContainer(host.createScreenContainer(screen));
            ServerSession.waitFor(() -> screen.currentPage != null && screen.currentPage.findViewById(R.id.follow).isShown());
            View follow = screen.currentPage.findViewById(R.id.follow);
            assertTrue(follow.isShown());

            follow.performClick();
            assertTrue(ServerSession.waitFor(() -> ContactsComponent.getInstance(host).findContact("news") != null));
        } finally {
            session.stop();
        }
    }
}
