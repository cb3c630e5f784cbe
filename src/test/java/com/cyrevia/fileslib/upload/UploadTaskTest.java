package com.cyrevia.fileslib.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.cyrevia.fileslib.DownloadRunnable;
import com.cyrevia.fileslib.FilesTestServer;
import com.cyrevia.fileslib.UrlSigner;
import com.cyrevia.fileslib.upload.dto.UploadResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/** Job 64: init, 512 KB Content-Range chunks, complete with size=; a 410 starts over with a new init. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UploadTaskTest {
  private static final byte[] DATA = new byte[600 * 1024];
  static {
    for (int i = 0; i < DATA.length; i++) DATA[i] = (byte) (i * 31);
  }

  private final ByteArrayOutputStream received = new ByteArrayOutputStream();
  private int uploads;
  private int gone;
  private String fileId;
  private String initQuery;
  private String completion;

  private final FilesTestServer server = new FilesTestServer(RuntimeEnvironment.getApplication().getCacheDir()) {
    @Override protected Response answer(Request request, Buffer body) throws IOException {
      String path = request.url().encodedPath();
      if (path.equals("/files/init")) {
        uploads++;
        initQuery = request.url().query();
        return reply(request, 200, "application/json", ("{\"status\":200,\"data\":{\"host\":\"up.example\",\"url\":\"/up/"
            + uploads + "\",\"complete_url\":\"/done/" + uploads + "\"}}").getBytes());
      }
      if (path.startsWith("/up/")) {
        if (gone > 0) {
          gone--;
          return reply(request, 410, "text/plain", new byte[0]);
        }
        body.copyTo(received);
        return reply(request, 206, "text/plain", new byte[0]);
      }
      completion = body.readUtf8();
      return reply(request, 200, "application/json", ("{\"status\":200,\"data\":{\"fileid\":\"F" + uploads + "\"}}").getBytes());
    }
  };

  private void upload() {
    UploadStateHolder callbacks = new UploadStateHolder() {
      @Override public void applyResponse(UploadResponse response, UploadSource source) { fileId = UploadResponse.Data.getFileid(response.data); }
      @Override public boolean isSuccessful(UploadResponse response) { return response.data != null; }
      @Override public UrlSigner getUrlSigner() {
        return new UrlSigner() {
          @Override public String signGet(String url) { return url + "&sig=g"; }
          @Override public String signPost(String url) { return url + "?sig=p"; }
        };
      }
      @Override public long getId() { return -1; }
      @Override public void onProgress(int progress) {}
      @Override public boolean isActive() { return true; }
      @Override public void onCancelled() {}
      @Override public void onFailed() {}
      @Override public void onFinished() {}
      @Override public boolean shouldRetry() { return true; }
      @Override public void onFatalError() {}
    };
    UploadSource source = new UploadSource() {
      private ByteArrayInputStream in = new ByteArrayInputStream(DATA);
      @Override public long getSize() { return DATA.length; }
      @Override public String getName() { return "a b.bin"; }
      @Override public int getBufferSize() { return 0; }
      @Override public long getPostSize() { return DATA.length; }
      @Override public int read() { return in.read(); }
      @Override public int read(byte[] b, int off, int len) { return in.read(b, off, len); }
      @Override public synchronized void reset() { in = new ByteArrayInputStream(DATA); }
    };
    new DownloadRunnable(server, new UploadTask(callbacks, source, "https://upload.example/files/init")).run();
  }

  @Test public void aFileGoesUpInRangesAndIsCompleted() {
    upload();
    assertEquals(Arrays.asList("GET /files/init", "POST /up/1 bytes 0-524287/104857600",
        "POST /up/1 bytes 524288-614399/104857600", "POST /done/1"), server.calls);
    assertArrayEquals(DATA, received.toByteArray());
    assertEquals("size=104857600&client=client-name&filename=a b.bin&sig=g", initQuery);
    assertEquals("size=" + DATA.length, completion);
    assertEquals("F1", fileId);
  }

  @Test public void aGoneSessionIsStartedAgain() {
    gone = 1;
    upload();
    assertEquals(Arrays.asList("GET /files/init", "POST /up/1 bytes 0-524287/104857600", "GET /files/init",
        "POST /up/2 bytes 0-524287/104857600", "POST /up/2 bytes 524288-614399/104857600", "POST /done/2"), server.calls);
    assertArrayEquals(DATA, received.toByteArray());
    assertEquals("F2", fileId);
  }
}
