package ru.pelraro.woof.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import life.o.MainActivity_;
import life.o.R;
import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.jproto.wim.dto.request.NickInfoRequest;
import ru.pelraro.woof.chat.ServerSession;

/**
 * The own profile shows the name readably; tapped, the rename dialog checks the nick as it
 * is typed (a taken one cannot be saved) and saves a free one on the server and in the profile; its camera button
 * leads back to the camera, and held posts a snap video, also once a screen opened from the profile has closed.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileScreenTest {

    @Test
    public void nameIsReadableAndRenameChecksAndSavesTheNick() throws Exception {
        ServerSession session = ServerSession.start();
        try {
            WimNetwork pat = session.named("pat", "Patricia");
            session.app("bob");
            MainActivity_ host = session.host();
            View root = host.getWindow().getDecorView();
            host.findViewById(R.id.myAvatar).performClick();
            TextView name = ServerSession.find(root, ProfileScreen.class).findViewById(R.id.name);
            assertTrue(ServerSession.waitFor(() -> "bob".contentEquals(name.getText())));
            assertNotEquals(name.getCurrentTextColor(), backgroundBehind(name));

            name.performClick();
            assertTrue(ServerSession.waitFor(() -> ServerSession.find(root, ChangeNameDialog.class) != null));
            ChangeNameDialog dialog = ServerSession.find(root, ChangeNameDialog.class);
            dialog.nickInput.setText("Patricia");
            assertTrue(ServerSession.waitFor(() -> host.getString(R.string.profile_status_exist).contentEquals(dialog.statusText.getText())));
            assertFalse(dialog.saveButton.isEnabled());
            dialog.nickInput.setText("Bobby");
            assertTrue(ServerSession.waitFor(() -> dialog.saveButton.isEnabled()));
            dialog.saveButton.performClick();

            assertTrue(ServerSession.waitFor(() -> "Bobby".contentEquals(name.getText())));
            assertEquals("bob", pat.sendRequest(new NickInfoRequest("Bobby")).sn);
        } finally {
            session.stop();
        }
    }

    /** A nick typed after a free one cannot be saved until its own check has answered. */
    @Test
    public void renameCannotSaveANewNickBeforeItIsChecked() throws Exception {
        ServerSession session = ServerSession.start();
        try {
            session.named("pat", "Patricia");
            session.app("bob");
            MainActivity_ host = session.host();
            View root = host.getWindow().getDecorView();
            host.findViewById(R.id.myAvatar).performClick();
            TextView name = ServerSession.find(root, ProfileScreen.class).findViewById(R.id.name);
            assertTrue(ServerSession.waitFor(() -> "bob".contentEquals(name.getText())));
            name.performClick();
            assertTrue(ServerSession.waitFor(() -> ServerSession.find(root, ChangeNameDialog.class) != null));
            ChangeNameDialog dialog = ServerSession.find(root, ChangeNameDialog.class);
            dialog.nickInput.setText("Bobby");
            assertTrue(ServerSession.waitFor(() -> dialog.saveButton.isEnabled()));

            dialog.nickInput.setText("Patricia");
            assertFalse(dialog.saveButton.isEnabled());
            assertTrue(ServerSession.waitFor(() -> host.getString(R.string.profile_status_exist).contentEquals(dialog.statusText.getText())));
            assertFalse(dialog.saveButton.isEnabled());
        } finally {
            session.stop();
        }
    }

    /** Once Settings, New people, Add friend or a snap video closes on the profile, its camera button held posts a snap video, tapped goes back to the camera. */
    @Test
    public void cameraButtonAnswersOnceAScreenOpenedFromTheProfileCloses() throws Exception {
        ServerSession session = ServerSession.start();
        try {
            session.app("bob");
            ServerSession.cameras();
            MainActivity_ host = session.host();
            host.findViewById(R.id.myAvatar).performClick();
            ProfileScreen profile = ServerSession.find(host.getWindow().getDecorView(), ProfileScreen.class);
            View camera = profile.findViewById(R.id.camera_button);
            ViewGroup stack = host.findViewById(R.id.main_stack);
            assertTrue(ServerSession.until(() -> profile.getTranslationY() == 0 && !host.findViewById(R.id.overlay).isShown()));
            // Settings, New people, Add friend, then nothing: the snap video posted last has just closed
            int[] opened = {R.id.profile_screen_settings, R.id.new_contacts, R.id.profile_screen_add_friend, 0};
            for (int i = 0; i < opened.length; i++) {
                if (opened[i] != 0) {
                    ServerSession.tap(host, profile.findViewById(opened[i]));
                    assertEquals(2, stack.getChildCount());
                    host.onBackPressed();
                }
                assertTrue(ServerSession.until(() -> stack.getChildCount() == 1 && profile.isShown()));
                // a recording is named after the second it starts in (CameraRecorder), and a held finger lasts longer
                Thread.sleep(1000);
                ServerSession.hold(host, camera);
                int posted = i + 1;
                assertTrue("snap " + posted, ServerSession.until(() -> session.server.snapIds("bob").size() == posted && profile.isShown()));
            }
            ServerSession.tap(host, camera);
            assertTrue(ServerSession.until(() -> !profile.isShown() && host.findViewById(R.id.cameraButton).isShown()));
        } finally {
            session.stop();
        }
    }

    /** The colour of the nearest opaque background drawn behind the view. */
    private static int backgroundBehind(View view) {
        for (View v = view; ; v = (View) v.getParent()) {
            if (v.getBackground() instanceof ColorDrawable && ((ColorDrawable) v.getBackground()).getAlpha() == 255) {
                return ((ColorDrawable) v.getBackground()).getColor();
            }
        }
    }
}
