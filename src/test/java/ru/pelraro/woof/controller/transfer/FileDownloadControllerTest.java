package ru.pelraro.woof.controller.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.pelraro.woof.chat.message.ChatMessageStore;
import ru.pelraro.woof.chat.message.MediaMessage;
import ru.pelraro.woof.controller.network.HostOverride;
import ru.pelraro.woof.dao.MessageData;
import ru.pelraro.woof.media2.ImageQuality;
import ru.pelraro.woof.media2.MediaCache;
import ru.pelraro.woof.media2.MediaStorage;
import ru.pelraro.woof.util.ViewUtils;

/**
 * Job 65: a chat video is resolved through the files service's getinfo to its dlink, fetched with
 * a Range header and kept in the media cache under its file id.
 */
@RunWith(RobolectricTestRunner.class)
public class FileDownloadControllerTest {
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        ru.pelraro.debug.AppSettings.init(RuntimeEnvironment.getApplication());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only the files service's two paths: other requests of the process are not this test's.
        com.sun.net.httpserver.HttpHandler files = exchange -> {
            String path = exchange.getRequestURI().toString();
            calls.add(path + " " + exchange.getRequestHeaders().getFirst("Range"));
            byte[] body = (path.startsWith("/getinfo?file_id=Xclip")
                    ? "{\"file_list\":[{\"filename\":\"clip.mp4\",\"dlink\":\"http://files.example/dl/Xclip\"}]}"
                    : "the bytes of a clip").getBytes("UTF-8");
            exchange.getResponseHeaders().add("Content-Type", "video/mp4");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        };
        server.createContext("/getinfo", files);
        server.createContext("/dl/", files);
        server.start();
        System.setProperty(HostOverride.PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        server.stop(0);
        System.clearProperty(HostOverride.PROPERTY);
    }

    @Test
    public void videoIsResolvedDownloadedAndCached() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MessageData data = new MessageData();
        data.type = 4;
        data.peerSn = "bob@example";
        data.previewUrl = "Xclip";
        MediaMessage video = (MediaMessage) ChatMessageStore.createInstance(app).toMessage(data);
        FileDownloadController downloads = FileDownloadController.getInstance_(app);
        downloads.afterInject_();

        downloads.download(video).get(10, TimeUnit.SECONDS);

        // One getinfo and one ranged fetch: the finished download is not retried.
        assertEquals(java.util.Arrays.asList("/getinfo?file_id=Xclip null", "/dl/Xclip bytes=0-"), calls);
        FileInputStream cached = MediaCache.getInstance(app).openStream(
                MediaStorage.buildKey(video, ImageQuality.ORIGINAL, true), ImageQuality.ORIGINAL);
        assertTrue("kept in the media cache", cached != null);
        assertEquals("the bytes of a clip", ViewUtils.readStreamToString(cached, 0));
    }
}
