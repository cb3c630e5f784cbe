package ru.pelraro.woof.controller.spam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.pelraro.jproto.wim.Credentials;
import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.woof.controller.network.HostOverride;
import ru.pelraro.woof.controller.proto.ProtoClient;
import ru.pelraro.woof.controller.proto.WimContextService;
import ru.pelraro.woof.dao.SpamReport;

/**
 * A spam report goes out as XML, Blowfish-encrypted with the key of the server's day
 * and percent-encoded; the server's "baz" decides whether it is done or dropped, no answer keeps it.
 */
@RunWith(RobolectricTestRunner.class)
public class SpamReportSenderTest {
    private final BlockingQueue<String> posted = new LinkedBlockingQueue<>();
    private volatile String answer = "{\"baz\":true}";
    private HttpServer server;
    private boolean stopped;

    @Before
    public void startServer() throws IOException {
        ru.pelraro.debug.AppSettings.init(RuntimeEnvironment.getApplication());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/spamreport", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) body.write(buffer, 0, n);
            }
            posted.add(body.toString("UTF-8"));
            byte[] bytes = answer.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        System.setProperty(HostOverride.PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        if (!stopped) server.stop(0);
        System.clearProperty(HostOverride.PROPERTY);
    }

    /** The program's sender, its clock an account whose server runs two days ahead of the phone. */
    private static SpamReportSenderDao sender() {
        Application app = RuntimeEnvironment.getApplication();
        SpamReportSenderDao sender = SpamReportSenderDao.create(app);
        WimContextService wimContext = WimContextService.getInstance(app);
        wimContext.afterInject_();
        Credentials.Builder credentials = Credentials.newBuilder();
        credentials.login = "alice@example";
        credentials.token = "token";
        credentials.sessionKey = "key";
        credentials.hostTimeOffset = TimeUnit.DAYS.toSeconds(2);
        ProtoClient clock = new ProtoClient();
        clock.wimNetwork = new WimNetwork(wimContext, credentials.build(), new WimNetwork.OnCredentialsChangedListener() {
            @Override
            public void onCredentialsChanged(Credentials newCredentials) {
            }
        });
        sender.clock = clock;
        return sender;
    }

    private static SpamReport report() {
        SpamReport report = new SpamReport();
        report.senderSn = "spammer@example";
        report.senderName = "alice@example";
        report.reason = ChatType.CHAT.value;
        report.text = "cheap <pills> & more";
        report.createdAt = 1000;
        return report;
    }

    private static String send(SpamReportSender sender, SpamReport report) throws InterruptedException {
        final BlockingQueue<String> outcome = new LinkedBlockingQueue<>();
        sender.send(report, new SpamReportSender.SendCallback() {
            @Override
            public void onSuccess(SpamReport report) {
                outcome.add("success");
            }

            @Override
            public void onFailure(SpamReport report) {
                outcome.add("failure");
            }

            @Override
            public void onCancelled(SpamReport report) {
                outcome.add("cancelled");
            }
        });
        return outcome.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void reportIsEncryptedWithTheServerDayKeyAndPosted() throws Exception {
        assertEquals("success", send(sender(), report()));

        String body = posted.poll(1, TimeUnit.SECONDS);
        assertTrue(body, body.startsWith("xml=%"));
        String hex = body.substring(4).replace("%", "");
        byte[] cipherText = new byte[hex.length() / 2];
        for (int i = 0; i < cipherText.length; i++) {
            cipherText[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        long serverDay = TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis()) + 2;
        Cipher cipher = Cipher.getInstance("Blowfish");
        cipher.init(Cipher.DECRYPT_MODE,
                new SecretKeySpec(("{SPAM-REPORT-KEY-PLACEHOLDER}" + serverDay).getBytes("UTF-8"), "Blowfish"));
        String xml = new String(cipher.doFinal(cipherText), "UTF-8");

        assertTrue(xml, xml.startsWith("<head><message type=\"0\" uin_spam=\"spammer@example\" uin_from=\"alice@example\""));
        assertTrue(xml, xml.contains(" message_time=\"1000\" "));
        assertTrue(xml, xml.contains(" text=\"cheap &lt;pills&gt; &amp; more\" context=\"chat\" temporary=\"0\""));
    }

    @Test
    public void refusalDropsTheReportAndNoServerKeepsIt() throws Exception {
        answer = "{\"baz\":false}";
        assertEquals("cancelled", send(sender(), report()));

        server.stop(0);
        stopped = true;
        assertEquals("failure", send(sender(), report()));
    }
}
