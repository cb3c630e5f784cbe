package ru.pelraro.telepush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import ru.pelraro.woof.controller.network.HostOverride;

/** The background long-poll hands a reply with events on and polls next at the fetchBaseURL it was given. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TelepushFetcherTest {
  private static String reply(String next) {
    return "{\"response\":{\"data\":{\"fetchBaseURL\":\"https://f.example/" + next + "?aimsid=A\",\"notifySeqNum\":2,"
        + "\"timeToNextFetch\":0,\"events\":[{\"type\":\"histDlgState\"}]}}}";
  }

  @Test public void eventsArePassedOnAndTheNextUrlIsPolled() throws Exception {
    final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      // a stray request of another test's background work (same host override) is not the fetcher's
      if (!String.valueOf(exchange.getRequestURI().getQuery()).startsWith("aimsid=A&")) {
        exchange.sendResponseHeaders(404, -1);
        exchange.close();
        return;
      }
      requests.add(exchange.getRequestURI().getPath() + "?" + exchange.getRequestURI().getQuery());
      byte[] body = reply(requests.size() == 1 ? "second" : "third").getBytes("UTF-8");
      exchange.sendResponseHeaders(200, body.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(body);
      }
    });
    server.start();
    System.setProperty(HostOverride.PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
    try {
      final TelepushFetcher fetcher = new TelepushFetcher();
      fetcher.logger = new TelepushLogger();
      fetcher.logger.credentials = new CredentialsPrefs(RuntimeEnvironment.getApplication());
      final List<String> events = Collections.synchronizedList(new ArrayList<String>());
      final CountDownLatch two = new CountDownLatch(2);
      fetcher.start("uin1", "http://f.example/first?aimsid=A", null, "BG", new TelepushListener() {
        @Override public void onFailure() {}
        @Override public void onEvent(String payload, String uin) {
          events.add(uin + " " + payload);
          if (events.size() == 2) fetcher.stopped = true;
          two.countDown();
        }
      });
      assertTrue(two.await(20, TimeUnit.SECONDS));
      assertEquals(Arrays.asList("/first?aimsid=A&f=json&timeout=1800000&hidden=1&mode=notify:mobile",
          "/second?aimsid=A&f=json&timeout=1800000&hidden=1&mode=notify:mobile"), requests);
      assertEquals("uin1 " + reply("second"), events.get(0));
    } finally {
      System.clearProperty(HostOverride.PROPERTY);
      server.stop(0);
    }
  }
}
