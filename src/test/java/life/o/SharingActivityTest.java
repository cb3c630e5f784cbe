package life.o;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import ru.pelraro.jproto.wim.dto.RobustoMessage;
import ru.pelraro.jproto.wim.dto.request.TextMessageRequest;
import ru.pelraro.woof.chat.ChatSender;
import ru.pelraro.woof.chat.ServerSession;
import ru.pelraro.woof.chat.memechat.MemeChatScreen;
import ru.pelraro.woof.controller.proto.ProtoClient;
import ru.pelraro.woof.screen.send.SendTargetView;

/**
 * Text shared into the app (ACTION_SEND) opens the send-to screen of the main activity;
 * the one contact picked there receives the text, and that chat opens. A share with nothing in it
 * shows an error and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class SharingActivityTest {

    @Test
    public void sharedTextReachesThePickedContact() throws Exception {
        ServerSession session = ServerSession.start();
        ActivityController<SharingActivity_> sharing = null;
        ActivityController<MainActivity_> main = null;
        try {
            BlockingQueue<RobustoMessage> doraInbox = session.inbox("dora");
            ProtoClient bob = session.app("bob");
            // bob has talked with dora, so she is among his recents (a name no other test chats with:
            // the chat cache outlives the test, and the next server numbers its messages alike)
            bob.wimNetwork.sendRequest(new TextMessageRequest("dora", "hi", 1, false, TextMessageRequest.Type.text));
            assertEquals("hi", doraInbox.poll(10, TimeUnit.SECONDS).text);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "look at this");
            sharing = Robolectric.buildActivity(SharingActivity_.class, share).setup();
            SharingActivity_ activity = sharing.get();

            assertTrue(ServerSession.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
            Intent handover = shadowOf(activity).getNextStartedActivity();
            assertEquals(MainActivity_.class.getName(), handover.getComponent().getClassName());
            assertEquals(ContainerHost.LaunchMode.SEND_TARGET, handover.getSerializableExtra("destinationScreen"));
            assertTrue(handover.getSerializableExtra(ContainerHost.LaunchMode.EXTRA_SENT_ENTITY) instanceof ChatSender.TextItem);
            assertTrue(activity.isFinishing());

            main = Robolectric.buildActivity(MainActivity_.class, handover).setup();
            View root = main.get().getWindow().getDecorView();
            ServerSession.waitFor(() -> row(root, "dora") != null);
            View dora = row(root, "dora");
            assertNotNull(dora);
            dora.performClick();
            root.findViewById(R.id.send_button).performClick();

            ServerSession.waitFor(() -> !doraInbox.isEmpty());
            RobustoMessage received = doraInbox.poll();
            assertNotNull(received);
            assertEquals("look at this", received.text);
            // the one recipient's chat opens
            assertTrue(ServerSession.waitFor(() -> !find(root, MemeChatScreen.class).isEmpty()));
        } finally {
            if (main != null) main.pause().stop().destroy();
            if (sharing != null) sharing.pause().stop().destroy();
            session.stop();
        }
    }

    /** An ACTION_SEND with nothing in it says the share failed and closes (FileSharingActivity's onError). */
    @Test
    public void shareWithNoContentShowsTheErrorAndCloses() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<SharingActivity_> sharing = Robolectric.buildActivity(SharingActivity_.class, new Intent(Intent.ACTION_SEND)).setup();
        try {
            assertTrue(ServerSession.waitFor(() -> sharing.get().isFinishing()));
            assertEquals(sharing.get().getString(R.string.file_sharing_error), ShadowToast.getTextOfLatestToast());
        } finally {
            sharing.pause().stop().destroy();
        }
    }

    /** The send-to row that shows this name. */
    private static View row(View root, String name) {
        for (SendTargetView row : find(root, SendTargetView.class)) {
            if (name.contentEquals(((TextView) row.findViewById(R.id.title)).getText())) return row;
        }
        return null;
    }

    private static <T extends View> List<T> find(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found.addAll(find(((ViewGroup) view).getChildAt(i), type));
        }
        return found;
    }
}
