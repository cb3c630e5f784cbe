package ru.pelraro.woof.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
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
 * Job 41: the own profile shows the name readably; tapped, the rename dialog checks the nick as it
 * is typed (a taken one cannot be saved) and saves a free one on the server and in the profile; its camera button
 * leads back to the camera.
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

            // its camera button leads back to the camera
            ProfileScreen profile = ServerSession.find(root, ProfileScreen.class);
            ServerSession.tap(host, profile.findViewById(R.id.camera_button));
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
