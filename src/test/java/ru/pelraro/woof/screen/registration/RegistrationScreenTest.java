package ru.pelraro.woof.screen.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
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
import org.robolectric.shadows.ShadowAlertDialog;

import life.o.MainActivity_;
import life.o.R;
import ru.pelraro.jproto.wim.dto.request.EndSessionRequest;
import ru.pelraro.util.gcm.GcmPushHandleService_;
import ru.pelraro.woof.chat.ServerSession;
import ru.pelraro.woof.controller.gallery.GalleryItemView;
import ru.pelraro.woof.controller.profile.SingletonProfileStore;
import ru.pelraro.woof.controller.registration.MainThreadRegistrationController;
import ru.pelraro.woof.controller.proto.ProtoClient;
import ru.pelraro.woof.controller.proto.WimController;
import ru.pelraro.woof.screen.AvatarChoiceScreen;
import ru.pelraro.woof.stickers.AppStickerManager;

/**
 * Jobs 6-9 from a fresh start (no profile), through the window, with the stand-in server: intro, phone, the code
 * (typed, or read by the verifier itself from its push), then the first avatar and name.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationScreenTest {
    private static final String PHONE = "12015550123";
    private ServerSession session;
    private MainActivity_ host;
    private View root;

    @Before
    public void freshStart() throws Exception {
        SingletonProfileStore.getInstance(RuntimeEnvironment.getApplication()).saveProfile(null);
        session = ServerSession.start();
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

        // the login's own session runs at once: the name check and the stickers need it
        assertTrue(WimController.getInstanceAsync(host).isConnected());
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
    public void firstAvatarAndNameReachTheServer() throws Exception {
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Photos.photo = new File(host.getFilesDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(Photos.photo)) {
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ProviderInfo media = new ProviderInfo();
        media.authority = MediaStore.AUTHORITY;
        Robolectric.buildContentProvider(Photos.class).create(media);
        enterPhone().setText(session.server.lastCode(PHONE));
        assertTrue(signedIn());

        // the gallery route: the circle's gallery button, then the phone's photo
        root.findViewById(R.id.avatar_circle_gallery).performClick();
        assertTrue(ServerSession.waitFor(() -> ServerSession.find(root, GalleryItemView.class) != null
                && ServerSession.find(root, GalleryItemView.class).isShown()));
        ServerSession.find(root, GalleryItemView.class).performClick();
        assertTrue(ServerSession.waitFor(() -> root.findViewById(R.id.registration_name_screen_name) != null));
        ((TextView) root.findViewById(R.id.registration_name_screen_name)).setText("Annabel");
        View start = root.findViewById(R.id.registration_name_screen_start);
        assertTrue(ServerSession.waitFor(start::isEnabled));
        start.performClick();
        assertTrue(ServerSession.waitFor(() -> ServerSession.find(root, AvatarChoiceScreen.class) == null));

        ProtoClient app = WimController.getInstanceAsync(host);
        String me = app.getCredentials().getLogin();
        assertTrue(get("/presence/get?f=json&aimsid=" + app.wimNetwork.aimsid + "&t=" + me).contains("\"friendly\":\"Annabel\""));
        assertTrue(get("/expressions/get?type=floorLargeBuddyIcon&t=" + me).startsWith("200"));
    }

    private String get(String path) throws IOException {
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(session.server.url() + path).build()).execute()) {
            return response.code() + " " + response.body().string();
        }
    }

    /** The phone's MediaStore, holding one photo. */
    public static final class Photos extends ContentProvider {
        static File photo;

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
                MatrixCursor.RowBuilder row = cursor.newRow();
                for (String column : projection) row.add(column.equals(MediaStore.MediaColumns.DATA) ? photo.getPath() : 1);
            }
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(photo, ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }
}
