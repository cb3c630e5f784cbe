package ru.pelraro.woof.controller.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.text.TextUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import ru.pelraro.jproto.wim.Credentials;
import ru.pelraro.jproto.wim.dto.request.EndSessionRequest;
import ru.pelraro.woof.controller.network.HostOverride;
import ru.pelraro.woof.controller.proto.ProtoClient;
import ru.pelraro.woof.controller.proto.WimController;
import stubserver.StubServer;

/**
 * Job 9: the first name and avatar go to the server (memberDir/update, then expressions/upload)
 * and into the stored profile.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AvatarUploaderTest {
    private StubServer server;
    private WimController client;

    @Before
    public void startSession() throws Exception {
        server = StubServer.start(0);
        server.addAccount("bob", "secret");
        System.setProperty(HostOverride.PROPERTY, server.url());
        Application app = RuntimeEnvironment.getApplication();
        // as the app's start (WoofApplication) does: the Logger's settings, the background executors,
        // then the session client
        ru.pelraro.debug.AppSettings.init(app);
        ru.pelraro.util.concurrency.ThreadPool_.getInstance_(app).bindAndroidAnnotations();
        client = WimController.getInstanceAsync(app);
        client.init();
        Credentials.Builder bob = Credentials.newBuilder();
        bob.login = "bob";
        bob.password = "secret";
        Profile.ProfileBuilder profile = Profile.builder();
        profile.credentials = bob.build();
        SingletonProfileStore.getInstance(app).saveProfile(profile.build());
        client.startSession();
        for (int i = 0; i < 100 && !client.isConnected(); i++) Thread.sleep(50);
    }

    @After
    public void endSession() throws Exception {
        if (client.isConnected()) {
            client.wimNetwork.sendRequest(new EndSessionRequest());
            for (int i = 0; i < 100 && client.isConnected(); i++) Thread.sleep(50);
        }
        // signed out, so no later app start in this process resumes the session against another host
        SingletonProfileStore.getInstance(RuntimeEnvironment.getApplication()).saveProfile(null);
        server.stop();
        System.clearProperty(HostOverride.PROPERTY);
    }

    @Test
    public void nameThenCroppedAvatarLandInTheProfile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File photo = new File(app.getCacheDir(), "photo.jpg");
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        final BlockingQueue<String> outcome = new LinkedBlockingQueue<>();
        SingletonAvatarUploader.getInstance(app).uploadAvatar("Bobby", photo.getPath(), new Rect(8, 8, 56, 56),
                new ProtoClient.OperationCallback() {
                    @Override
                    public void onSuccess() {
                        outcome.add("success");
                    }

                    @Override
                    public void onFailure() {
                        outcome.add("failure");
                    }
                });
        String result = null;
        for (int i = 0; i < 200 && result == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            result = outcome.poll(50, TimeUnit.MILLISECONDS);
        }
        assertEquals("success", result);
        Profile profile = SingletonProfileStore.getInstance(app).getProfile();
        assertEquals("Bobby", profile.nickname);
        assertFalse(TextUtils.isEmpty(profile.avatarExpression));
    }
}
