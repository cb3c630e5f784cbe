package com.cyrevia.fileslib.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.cyrevia.fileslib.FilesTestServer;
import com.cyrevia.fileslib.TaskSpec;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/** getinfo gives the dlink, which is fetched with Range from where the journal left off. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class IcqDownloadTaskTest {
  private static final byte[] DATA = new byte[5000];
  static {
    for (int i = 0; i < DATA.length; i++) DATA[i] = (byte) (i * 7);
  }

  private File ready;
  private String name;

  @Test public void anInterruptedDownloadResumesAtItsJournalOffset() throws Exception {
    File dir = RuntimeEnvironment.getApplication().getCacheDir();
    Files.write(new File(dir, "FID").toPath(), Arrays.copyOf(DATA, 1000));
    new File(dir, "wooden_journal").mkdirs();
    DataOutputStream journal = new DataOutputStream(new FileOutputStream(new File(dir, "wooden_journal/7.jnl")));
    journal.writeLong(1000);
    journal.writeLong(1000);
    journal.close();

    FilesTestServer server = new FilesTestServer(dir) {
      @Override protected Response answer(Request request, Buffer body) throws IOException {
        if (request.url().encodedPath().equals("/getinfo")) {
          return reply(request, 200, "application/json",
              ("{\"file_list\":[{\"dlink\":\"https://dl.example/d/" + request.url().queryParameter("file_id")
                  + "\",\"filename\":\"name.bin\"}]}").getBytes());
        }
        int from = Integer.parseInt(request.header("Range").replaceAll("\\D", ""));
        return reply(request, 206, "application/octet-stream", Arrays.copyOfRange(DATA, from, DATA.length),
            "Content-Range", "bytes " + from + "-" + (DATA.length - 1) + "/" + DATA.length);
      }
    };
    DownloadCallback callback = new DownloadCallback() {
      @Override public void setTotalSize(long total) {}
      @Override public void setContentType(String contentType) {}
      @Override public void setFileName(String fileName) { name = fileName; }
      @Override public void onFileReady(File file) { ready = file; }
      @Override public long getId() { return 7; }
      @Override public void onProgress(int progress) {}
      @Override public boolean isActive() { return true; }
      @Override public void onCancelled() {}
      @Override public void onFailed() {}
      @Override public void onFinished() {}
      @Override public boolean shouldRetry() { return false; }
      @Override public void onFatalError() {}
    };
    new DownloadScheduler(server).submit2(
        new TaskSpec.DownloadSpec("https://files.example/getinfo?file_id=").createFactory("FID").create(callback)).get();

    assertEquals(Arrays.asList("GET /getinfo", "GET /d/FID bytes=1000-"), server.calls);
    assertEquals("name.bin", name);
    assertArrayEquals(DATA, Files.readAllBytes(ready.toPath()));
  }

  @Test public void aResumeAnsweredWithTheWholeFileIsWrittenFromTheStart() throws Exception {
    File dir = RuntimeEnvironment.getApplication().getCacheDir();
    Files.write(new File(dir, "FID").toPath(), Arrays.copyOf(DATA, 1000));
    new File(dir, "wooden_journal").mkdirs();
    DataOutputStream journal = new DataOutputStream(new FileOutputStream(new File(dir, "wooden_journal/7.jnl")));
    journal.writeLong(1000);
    journal.writeLong(1000);
    journal.close();

    // A server that ignores Range sends 200 with the whole file and no Content-Range.
    FilesTestServer server = new FilesTestServer(dir) {
      @Override protected Response answer(Request request, Buffer body) throws IOException {
        if (request.url().encodedPath().equals("/getinfo")) {
          return reply(request, 200, "application/json",
              ("{\"file_list\":[{\"dlink\":\"https://dl.example/d/" + request.url().queryParameter("file_id")
                  + "\",\"filename\":\"name.bin\"}]}").getBytes());
        }
        return reply(request, 200, "application/octet-stream", DATA);
      }
    };
    DownloadCallback callback = new DownloadCallback() {
      @Override public void setTotalSize(long total) {}
      @Override public void setContentType(String contentType) {}
      @Override public void setFileName(String fileName) { name = fileName; }
      @Override public void onFileReady(File file) { ready = file; }
      @Override public long getId() { return 7; }
      @Override public void onProgress(int progress) {}
      @Override public boolean isActive() { return true; }
      @Override public void onCancelled() {}
      @Override public void onFailed() {}
      @Override public void onFinished() {}
      @Override public boolean shouldRetry() { return false; }
      @Override public void onFatalError() {}
    };
    new DownloadScheduler(server).submit2(
        new TaskSpec.DownloadSpec("https://files.example/getinfo?file_id=").createFactory("FID").create(callback)).get();

    assertEquals(Arrays.asList("GET /getinfo", "GET /d/FID bytes=1000-"), server.calls);
    assertArrayEquals(DATA, Files.readAllBytes(ready.toPath()));
  }
}
