package ru.pelraro.woof.controller.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import ru.pelraro.jproto.wim.Credentials;
import ru.pelraro.woof.chat.ChatNotifier;
import ru.pelraro.woof.chat.ChatMessageStore;
import ru.pelraro.woof.controller.contacts.ContactItem;
import ru.pelraro.woof.chat.message.ChatMessage;
import ru.pelraro.woof.controller.network.HostOverride;
import ru.pelraro.woof.controller.profile.Profile;
import ru.pelraro.woof.controller.profile.SingletonProfileStore;
import ru.pelraro.woof.controller.recents.UiRecent;
import ru.pelraro.woof.dao.MediaUploadInfo;
import ru.pelraro.woof.dao.Recent;
import ru.pelraro.woof.util.ViewUtils;

/**
 * A file sent to a chat becomes a pending message and a stored upload; the files
 * service answers the first chunk with 410, so the upload starts over with a new init, completes,
 * and the message is handed to the sender with the file's id and URL.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadManagerTest {
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private volatile int inits;
    private volatile boolean goneSent;
    /** While set, every chunk is answered 410, so the upload keeps starting over. */
    private volatile boolean holdUploads;

    @Before
    public void startServer() throws IOException {
        ru.pelraro.debug.AppSettings.init(RuntimeEnvironment.getApplication());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) body.write(buffer, 0, n);
            }
            calls.add(exchange.getRequestMethod() + " " + path);
            int code = 404;
            String answer = "";
            if (path.equals("/files/init")) {
                inits++;
                code = 200;
                answer = "{\"status\":200,\"data\":{\"host\":\"files.example\",\"url\":\"/up/" + inits
                        + "\",\"complete_url\":\"/done/" + inits + "\"}}";
            } else if (path.startsWith("/up/")) {
                code = goneSent && !holdUploads ? 206 : 410;
                goneSent = true;
            } else if (path.startsWith("/done/")) {
                code = 200;
                answer = "{\"status\":200,\"data\":{\"fileid\":\"F" + inits + "\",\"mime\":\"text/plain\","
                        + "\"static_url\":\"https://files.example/get/F" + inits + "\",\"dlink\":\"https://files.example/dl/F"
                        + inits + "\"}}";
            }
            byte[] bytes = answer.getBytes("UTF-8");
            exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        System.setProperty(HostOverride.PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        server.stop(0);
        System.clearProperty(HostOverride.PROPERTY);
        // the profile outlives the test: the next test's app start would log in with it
        SingletonProfileStore.getInstance(RuntimeEnvironment.getApplication()).saveProfile(null);
    }

    @Test
    public void uploadStartsOverAfter410AndTheMessageGetsTheFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Credentials.Builder credentials = Credentials.newBuilder();
        credentials.login = "alice@example";
        credentials.token = "token";
        credentials.sessionKey = "session-key";
        Profile.ProfileBuilder profile = Profile.builder();
        profile.nickname = "Alice";
        profile.avatarExpression = "avatar";
        profile.credentials = credentials.build();
        SingletonProfileStore.getInstance(app).saveProfile(profile.build());

        final List<ChatMessage> changed = new CopyOnWriteArrayList<>();
        ChatNotifier.getInstance(app).addListener(new ChatMessageStore.ChatMessageListener() {
            @Override
            public void onContactChanged(ContactItem item) {
            }

            @Override
            public void onMessageChanged(ChatMessage message) {
                changed.add(message);
            }
        });

        File file = new File(app.getFilesDir(), "notes.txt");
        ViewUtils.writeFile(file, "a file for bob");
        MediaUploadInfo info = new MediaUploadInfo();
        info.filePath = file.getPath();
        info.quality = 16;
        Recent recent = new Recent("bob@example");
        recent.name = "Bob";

        UploadManager uploads = UploadManager.getInstance(app);
        uploads.upload(info, new UiRecent(recent, null));

        ChatMessage sent = null;
        for (int i = 0; i < 300 && sent == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            for (ChatMessage message : changed) {
                if ("F2".equals(message.getFileId())) sent = message;
            }
        }

        assertEquals(Collections.singletonList("POST /up/1"), filter(calls, "/up/1"));
        assertEquals(2, inits);
        assertTrue(calls.contains("POST /done/2"));
        assertEquals("https://files.example/get/F2", sent.media.text);
        assertEquals("bob@example", sent.getContact().getKey());
        for (int i = 0; i < 100 && uploads.isUploading(sent); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertFalse(uploads.isUploading(sent));
    }

    /** The user cancels a file still uploading (a tap on it); it no longer counts as uploading. */
    @Test
    public void cancelledUploadIsNoLongerPending() throws Exception {
        holdUploads = true;
        Application app = RuntimeEnvironment.getApplication();
        Credentials.Builder credentials = Credentials.newBuilder();
        credentials.login = "alice@example";
        credentials.token = "token";
        credentials.sessionKey = "session-key";
        Profile.ProfileBuilder profile = Profile.builder();
        profile.nickname = "Alice";
        profile.avatarExpression = "avatar";
        profile.credentials = credentials.build();
        SingletonProfileStore.getInstance(app).saveProfile(profile.build());

        File file = new File(app.getFilesDir(), "draft.txt");
        ViewUtils.writeFile(file, "a file for carol");
        MediaUploadInfo info = new MediaUploadInfo();
        info.filePath = file.getPath();
        info.quality = 16;
        UiRecent carol = new UiRecent(new Recent("carol@example"), null);
        carol.recent.name = "Carol";

        UploadManager uploads = UploadManager.getInstance(app);
        uploads.upload(info, carol);
        for (int i = 0; i < 200 && (inits == 0 || uploads.findItemForContact(carol) == null); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ChatMessage pending = uploads.findItemForContact(carol);
        assertTrue(uploads.isUploading(pending));

        uploads.cancelUpload(pending);
        ShadowLooper.idleMainLooper();
        assertFalse(uploads.isUploading(pending));
        assertEquals(null, uploads.findItemForContact(carol));
    }

    private static List<String> filter(List<String> calls, String path) {
        List<String> result = new java.util.ArrayList<>();
        for (String call : calls) {
            if (call.endsWith(path)) result.add(call);
        }
        return result;
    }
}
