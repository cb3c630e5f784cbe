package life.o;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.pelraro.woof.chat.ServerSession;

/** The app's session registers its push token with the server (aim/setSessionParam), and so does a token refresh. */
@RunWith(RobolectricTestRunner.class)
public class PushTokenTest {

    @Test
    public void sessionAndTokenRefreshRegisterThePushToken() throws Exception {
        ServerSession session = ServerSession.start();
        try {
            session.app("me");
            String first = FirebaseInstanceId.getInstance().getToken();
            assertTrue(ServerSession.waitFor(() -> first.equals(session.server.sessionParams("me").get("androidRegId"))));
            assertEquals("androidGCMPushNotification", session.server.sessionParams("me").get("notifyMode"));

            Robolectric.buildService(GcmInstanceIdListenerService_.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
                    .create().startCommand(0, 1);
            String refreshed = FirebaseInstanceId.getInstance().getToken();
            assertNotEquals(first, refreshed);
            assertTrue(ServerSession.waitFor(() -> refreshed.equals(session.server.sessionParams("me").get("androidRegId"))));
        } finally {
            session.stop();
        }
    }
}
