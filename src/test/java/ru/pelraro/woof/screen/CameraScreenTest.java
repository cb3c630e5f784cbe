package ru.pelraro.woof.screen;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import life.o.MainActivity_;
import life.o.R;
import ru.pelraro.jproto.wim.Credentials;
import ru.pelraro.woof.controller.profile.Profile;
import ru.pelraro.woof.controller.profile.SingletonProfileStore;

/**
 * Jobs 22 and 27: a tap on the photo button takes a still on the camera thread and opens the editor; its send
 * button, with no chat chosen, opens the send-to picker.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraScreenTest {

    /** The profile store outlives a test: the next one starts without a profile. */
    @After
    public void dropProfile() {
        SingletonProfileStore.getInstance(RuntimeEnvironment.getApplication()).saveProfile(null);
    }

    @Test
    public void photoTapOpensThePreviewWhoseSendOpensThePicker() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION);
        Credentials.Builder credentials = Credentials.newBuilder();
        credentials.login = "alice@example";
        credentials.password = "secret";
        Profile.ProfileBuilder profile = Profile.builder();
        profile.nickname = "Alice";
        profile.avatarExpression = "avatar";
        profile.credentials = credentials.build();
        SingletonProfileStore.getInstance(app).saveProfile(profile.build());
        MainActivity_ host = Robolectric.buildActivity(MainActivity_.class).setup().get();
        idle();

        host.getWindow().getDecorView().findViewById(R.id.cameraButton).performClick();
        PreviewScreen preview = null;
        for (int i = 0; i < 50 && preview == null; i++) {
            idle();
            preview = find(host.getWindow().getDecorView(), PreviewScreen.class);
        }
        assertTrue(preview != null);

        preview.findViewById(R.id.send).performClick();
        idle();
        assertTrue(find(host.getWindow().getDecorView(), SendTargetScreen.class) != null);
    }

    private static void idle() throws InterruptedException {
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
