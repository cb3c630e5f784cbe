package ru.pelraro.woof.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import life.o.R;

import ru.pelraro.debug.AppSettings;
import ru.pelraro.woof.controller.profile.AvatarUploader;
import ru.pelraro.woof.controller.proto.ProtoClient;
import ru.pelraro.woof.lifecycle.LifecycleActivity;

/** Job 41: renaming the own profile checks the nick as it is typed; a taken nick cannot be saved. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChangeNameDialogTest {
    /** The nick directory: "bob" is taken (the server answers 200), any other nick is free (404). */
    private static final class NickDirectory extends ProtoClient {
        String savedNick;

        @Override
        public void checkNick(String nick, AvatarUploader.AvatarCallbacks.AvatarStatusListener listener) {
            if (nick.equals("bob")) {
                listener.onStart(nick);
            } else {
                listener.onProgress(nick);
            }
        }

        @Override
        public void updateNickname(String nickname, OperationCallback callback) {
            savedNick = nickname;
            callback.onSuccess();
        }
    }

    private LifecycleActivity activity;
    private ChangeNameDialog dialog;
    private NickDirectory directory;

    @Before
    public void setUp() {
        AppSettings.init(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(LifecycleActivity.class).setup().get();
        dialog = ChangeNameDialog_.create(activity, "alice");
        directory = new NickDirectory();
        AvatarUploader uploader = new AvatarUploader();
        uploader.protocol = directory;
        dialog.nickController = uploader;
    }

    private void type(String nick) {
        dialog.nickInput.setText(nick);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void takenNickIsRejectedAndFreeNickIsSaved() {
        type("bob");
        assertEquals(activity.getString(R.string.profile_status_exist), dialog.statusText.getText().toString());
        assertFalse(dialog.saveButton.isEnabled());

        type("carol");
        assertEquals(activity.getString(R.string.profile_status_available), dialog.statusText.getText().toString());
        assertTrue(dialog.saveButton.isEnabled());

        dialog.saveButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("carol", directory.savedNick);
    }

    @Test
    public void emptyNameCannotBeSavedAndTheOldNameSendsNothing() {
        type("");
        assertFalse(dialog.saveButton.isEnabled());

        type("alice");
        assertTrue(dialog.saveButton.isEnabled());
        dialog.saveButton.performClick();
        assertEquals(null, directory.savedNick);
    }
}
