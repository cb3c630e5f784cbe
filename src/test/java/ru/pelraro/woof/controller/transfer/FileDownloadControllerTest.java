package ru.pelraro.woof.controller.transfer;

import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import ru.pelraro.woof.chat.message.ChatMessageStore;
import ru.pelraro.woof.chat.message.MediaMessage;
import ru.pelraro.woof.controller.network.HostOverride;
import ru.pelraro.woof.dao.MessageData;
import ru.pelraro.woof.media2.ImageQuality;
import ru.pelraro.woof.media2.MediaCache;
import ru.pelraro.woof.media2.MediaStorage;

/**
 * A file whose download link keeps failing is given up and queued; a minute later the queue
 * downloads it again, and once the files service serves it the file is stored.
 */
@RunWith(RobolectricTestRunner.class)
public class FileDownloadControllerTest {

    @Test
    public void failedDownloadRunsAgainFromTheQueue() throws Exception {
        AtomicBoolean served = new AtomicBoolean();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestURI().getPath().equals("/getinfo")
                    ? "{\"file_list\":[{\"dlink\":\"https://files.example/dl/F1\",\"filename\":\"notes.txt\"}]}".getBytes()
                    : served.get() ? "twelve bytes".getBytes() : new byte[0];
            exchange.sendResponseHeaders(body.length == 0 ? 500 : 200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty(HostOverride.PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            Application app = RuntimeEnvironment.getApplication();
            ru.pelraro.debug.AppSettings.init(app);
            FileDownloadController downloads = FileDownloadController.getInstance_(app);
            downloads.afterInject_();
            MessageData data = new MessageData();
            data.type = 256;
            data.previewUrl = "F1";
            data.peerSn = "bob@example";
            MediaMessage message = (MediaMessage) ChatMessageStore.getInstance(app).toMessage(data);

            // five failed tries of the link, as the recents prefetch starts it
            downloads.download(message).get();
            served.set(true);
            ShadowLooper.idleMainLooper();
            ShadowLooper.shadowMainLooper().idleFor(Duration.ofMinutes(1));
            MediaCache files = MediaCache.getInstance_(app);
            String key = MediaStorage.buildKey(message, ImageQuality.ORIGINAL, true);
            for (int i = 0; i < 200 && files.openStream(key, ImageQuality.ORIGINAL) == null; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }
            assertNotNull(files.openStream(key, ImageQuality.ORIGINAL));
        } finally {
            server.stop(0);
            System.clearProperty(HostOverride.PROPERTY);
        }
    }
}
