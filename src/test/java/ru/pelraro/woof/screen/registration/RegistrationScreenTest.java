package ru.pelraro.woof.screen.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import life.o.MainActivity_;
import life.o.R;
import ru.pelraro.jproto.wim.dto.request.EndSessionRequest;
import ru.pelraro.util.gcm.GcmPushHandleService_;
import ru.pelraro.woof.chat.ServerSession;
import ru.pelraro.woof.chat.controls.GalleryPanelTest;
import ru.pelraro.woof.controller.profile.SingletonProfileStore;
import ru.pelraro.woof.controller.registration.MainThreadRegistrationController;
import ru.pelraro.woof.controller.proto.ProtoClient;
import ru.pelraro.woof.controller.proto.WimController;
import ru.pelraro.woof.screen.AvatarCameraScreen;
import ru.pelraro.woof.screen.AvatarFullGalleryScreen;
import ru.pelraro.woof.screen.AvatarChoiceScreen;
import ru.pelraro.woof.stickers.AppStickerManager;

/**
 * From a fresh start (no profile), through the window, with the stand-in server: intro, phone, the code
 * (typed, or read by the verifier itself from its push), then the first avatar (its gallery page shows the photos
 * each time it opens), taken with the avatar camera, and name (Start only for a free one).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RegistrationScreenTest {
    private static final String PHONE = "12015550123";
    private ServerSession session;
    private MainActivity_ host;
    private View root;

    @Before
    public void freshStart() throws Exception {
        SingletonProfileStore.getInstance(RuntimeEnvironment.getApplication()).saveProfile(null);
        session = ServerSession.start();
        ServerSession.cameras();
        host = session.host();
        root = host.getWindow().getDecorView();
    }

    @After
    public void stop() throws Exception {
        // the session the login started ends, so its fetch loop outlives neither the server nor the override
        ProtoClient app = WimController.getInstanceAsync(host);
        if (app.isConnected()) {
            app.wimNetwork.sendRequest(new EndSessionRequest());
            for (int i = 0; i < 100 && app.isConnected(); i++) Thread.sleep(50);
        }
        SingletonProfileStore.getInstance(host).saveProfile(null);
        MainThreadRegistrationController.getInstance(host).resetSession();
        session.stop();
    }

    /** Intro, Next, a valid number, Done: the code entry shows. */
    private TextView enterPhone() throws InterruptedException {
        root.findViewById(R.id.registration_start_view_next).performClick();
        ((TextView) root.findViewById(R.id.phone_number)).setText(PHONE.substring(1));
        assertTrue(ServerSession.waitFor(() -> root.findViewById(R.id.done).isEnabled()));
        root.findViewById(R.id.done).performClick();
        assertTrue(ServerSession.waitFor(() -> root.findViewById(R.id.sms_code) != null && root.findViewById(R.id.sms_code).isShown()));
        return root.findViewById(R.id.sms_code);
    }

    private boolean signedIn() throws InterruptedException {
        return ServerSession.waitFor(() -> ServerSession.find(root, AvatarChoiceScreen.class) != null);
    }

    /**
     * The intro's clip comes from the server, plays (its banner gives way, the dark behind the video keeps the white
     * sentence readable) and loops without being asked for again.
     */
    @Test
    public void introPlaysItsClipFromTheServerOnce() throws Exception {
        android.widget.ImageView banner = root.findViewById(R.id.preview);
        assertTrue(ServerSession.until(() -> banner.getDrawable() == null));
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        int[] sentence = new int[2];
        root.findViewById(R.id.privacy_policy).getLocationInWindow(sentence);
        assertEquals(host.getColor(R.color.editor_background), shot.getPixel(sentence[0] - 1, sentence[1]));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        assertTrue(session.server.hits("/registration/intro.mp4") <= 1);  // none when an earlier start's cache holds it
    }

    /** The country picker lists the favourites, a separator, then every country; the first one can be picked. */
    @Test
    public void countryPickerShowsTheFirstCountryBelowTheSeparator() throws Exception {
        root.findViewById(R.id.registration_start_view_next).performClick();
        TextView code = root.findViewById(R.id.country_code);
        assertTrue(ServerSession.waitFor(code::isShown));
        code.performClick();
        assertTrue(ServerSession.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        android.widget.ListView list = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.list);
        assertTrue(ServerSession.waitFor(() -> country(list, "Argentina") != null));
        View argentina = country(list, "Argentina");
        list.performItemClick(argentina, list.getFirstVisiblePosition() + list.indexOfChild(argentina), 0);
        assertTrue(ServerSession.waitFor(() -> code.getText().toString().contains("54")));
    }

    /** The shown row of the picker whose name is that country. */
    private static View country(android.widget.ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = list.getChildAt(i).findViewById(R.id.name);
            if (row != null && name.contentEquals(row.getText())) return list.getChildAt(i);
        }
        return null;
    }

    @Test
    public void typedCodeSignsInWithItsSessionAndBackOnTheAvatarStepClosesTheApp() throws Exception {
        AppStickerManager stickers = AppStickerManager.getInstance(host);
        stickers.basicStickerController.getStickerPacks().clear();
        TextView policy = root.findViewById(R.id.privacy_policy);
        URLSpan[] links = ((Spanned) policy.getText()).getSpans(0, policy.length(), URLSpan.class);
        assertEquals("https://app.example/legal/privacypolicy", links[0].getURL());

        TextView input = enterPhone();
        String code = session.server.lastCode(PHONE);
        input.setText(code.equals("0000") ? "1111" : "0000");
        assertTrue(ServerSession.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ((TextView) root.findViewById(R.id.sms_code)).setText(code);
        assertTrue(signedIn());

        // the login's own session runs at once: the name check, the stickers and the pushes need it
        ProtoClient app = WimController.getInstanceAsync(host);
        assertTrue(app.isConnected());
        assertTrue(ServerSession.waitFor(() -> FirebaseInstanceId.getInstance().getToken()
                .equals(session.server.sessionParams(app.getCredentials().getLogin()).get("androidRegId"))));
        assertTrue(ServerSession.waitFor(() -> !stickers.basicStickerController.getStickerPacks().isEmpty()));
        host.onBackPressed();
        assertTrue(host.isFinishing());
    }

    @Test
    public void codeFromTheVerifiersPushIsShownAndSignsIn() throws Exception {
        enterPhone();
        RegistrationScreen screen = ServerSession.find(root, RegistrationScreen.class);
        List<JsonObject> pushes = session.server.pushes(FirebaseInstanceId.getInstance().getToken());
        Intent push = new Intent(host, GcmPushHandleService_.class);
        for (Map.Entry<String, com.google.gson.JsonElement> data : pushes.get(pushes.size() - 1).entrySet()) {
            push.putExtra(data.getKey(), data.getValue().getAsString());
        }
        Robolectric.buildService(GcmPushHandleService_.class, push).create().startCommand(0, 1);

        assertTrue(signedIn());
        assertEquals(session.server.lastCode(PHONE), ServerSession.find(screen, EnterCodeView.class).codeInput.getText().toString());
    }

    @Test
    public void firstAvatarFromTheCameraAndNameReachTheServer() throws Exception {
        // the phone has a photo
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GalleryPanelTest.Photos.paths.clear();
        GalleryPanelTest.Photos.paths.add("photo.jpg");
        ProviderInfo media = new ProviderInfo();
        media.authority = MediaStore.AUTHORITY;
        Robolectric.buildContentProvider(GalleryPanelTest.Photos.class).create(media);
        GalleryPanelTest.forgetGallery();
        enterPhone().setText(session.server.lastCode(PHONE));
        assertTrue(signedIn());

        // the gallery page shows the phone's photos each time it opens (gallery, camera, gallery again)
        AvatarFullGalleryScreen gallery = ServerSession.find(root, AvatarFullGalleryScreen.class);
        RecyclerView cells = gallery.findViewById(R.id.gallery_screen_list);
        for (int opening = 0; opening < 2; opening++) {
            ServerSession.tap(host, root.findViewById(R.id.avatar_circle_gallery));
            assertTrue(ServerSession.until(() -> gallery.isShown() && cells.getChildCount() == 1));
            ServerSession.tap(host, gallery.findViewById(R.id.camera_button));
            assertTrue(ServerSession.until(() -> !gallery.isShown()));
        }

        // the camera route: the avatar camera's shutter, then the name
        View shutter = ServerSession.find(root, AvatarCameraScreen.class).findViewById(R.id.take_photo_button);
        assertTrue(ServerSession.waitFor(shutter::isEnabled));
        ServerSession.tap(host, shutter);
        assertTrue(ServerSession.until(() -> root.findViewById(R.id.registration_name_screen_name) != null));
        // Start stays off for a short name and for one another account has; a free name turns it on
        TextView name = root.findViewById(R.id.registration_name_screen_name);
        TextView status = root.findViewById(R.id.registration_name_screen_status);
        TextView start = root.findViewById(R.id.registration_name_screen_start);
        name.setText("Ma");
        assertEquals(host.getString(R.string.profile_status_short), status.getText().toString());
        assertFalse(start.isEnabled());
        assertNotEquals(host.getColor(R.color.text_primary), start.getCurrentTextColor()); // its label greys too
        session.named("tina", "Tina");
        name.setText("Tina");
        assertTrue(ServerSession.waitFor(() -> host.getString(R.string.profile_status_exist).contentEquals(status.getText())));
        assertFalse(start.isEnabled());
        name.setText("Annabel");
        assertTrue(ServerSession.waitFor(start::isEnabled));
        assertEquals(host.getColor(R.color.text_primary), start.getCurrentTextColor());
        start.performClick();
        assertTrue(ServerSession.waitFor(() -> ServerSession.find(root, AvatarChoiceScreen.class) == null));

        ProtoClient app = WimController.getInstanceAsync(host);
        String me = app.getCredentials().getLogin();
        assertTrue(get("/presence/get?f=json&aimsid=" + app.wimNetwork.aimsid + "&t=" + me).contains("\"friendly\":\"Annabel\""));
        assertTrue(get("/expressions/get?type=floorLargeBuddyIcon&t=" + me).startsWith("200"));
    }

    /** A free name cut back to two letters turns Start off again. */
    @Test
    public void freeNameCutShortTurnsStartOff() throws Exception {
        enterPhone().setText(session.server.lastCode(PHONE));
        assertTrue(signedIn());
        View shutter = ServerSession.find(root, AvatarCameraScreen.class).findViewById(R.id.take_photo_button);
        assertTrue(ServerSession.waitFor(shutter::isEnabled));
        ServerSession.tap(host, shutter);
        assertTrue(ServerSession.until(() -> root.findViewById(R.id.registration_name_screen_name) != null));
        TextView name = root.findViewById(R.id.registration_name_screen_name);
        TextView start = root.findViewById(R.id.registration_name_screen_start);
        name.setText("Annabel");
        assertTrue(ServerSession.waitFor(start::isEnabled));
        name.setText("An");
        assertFalse(start.isEnabled());
    }

    private String get(String path) throws IOException {
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(session.server.url() + path).build()).execute()) {
            return response.code() + " " + response.body().string();
        }
    }
}
