package ru.pelraro.woof.controller.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.net.Uri;

import com.google.android.exoplayer.C;
import com.google.android.exoplayer.upstream.DataSpec;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ru.pelraro.woof.chat.CachingDataSource;
import ru.pelraro.woof.controller.network.HostOverride;

/** Streamed video is fetched once in 32 KB blocks and then read again from the disk cache. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VideoCacheTest {
  private static final byte[] VIDEO = new byte[80000];
  static {
    for (int i = 0; i < VIDEO.length; i++) VIDEO[i] = (byte) (i * 31);
  }

  @Test public void aStreamIsFetchedOnceAndThenReadFromTheCache() throws Exception {
    final AtomicInteger requests = new AtomicInteger();
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/v/clip.mp4", exchange -> {
      requests.incrementAndGet();
      exchange.sendResponseHeaders(200, VIDEO.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(VIDEO);
      }
    });
    server.start();
    System.setProperty(HostOverride.PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
    try {
      VideoCache cache = VideoCacheInstance.getInstance(RuntimeEnvironment.getApplication());
      assertArrayEquals(VIDEO, readAll(new CachingDataSource(cache, "test")));
      assertEquals(1, requests.get());
      assertArrayEquals(VIDEO, readAll(new CachingDataSource(cache, "test")));
      assertEquals(1, requests.get());
    } finally {
      System.clearProperty(HostOverride.PROPERTY);
      server.stop(0);
    }
  }

  /** Reads the clip's length, as a player that knows it from the container does. */
  private static byte[] readAll(CachingDataSource source) throws Exception {
    source.open(new DataSpec(Uri.parse("https://video.example/v/clip.mp4"), 0, C.LENGTH_UNBOUNDED, null));
    byte[] data = new byte[VIDEO.length];
    int total = 0;
    while (total < data.length) {
      int read = source.read(data, total, Math.min(5000, data.length - total));
      if (read == C.RESULT_END_OF_INPUT) break;
      total += read;
    }
    source.close();
    return data;
  }
}
