package com.cyrevia.fileslib;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

/** The files service for the upload/download tests: an OkHttp interceptor answering each call, so no socket is opened. */
public abstract class FilesTestServer implements Interceptor, DownloadManager {
  public final List<String> calls = new ArrayList<>();
  public final File dir;

  protected FilesTestServer(File dir) {
    this.dir = dir;
  }

  /** The reply to a request whose body (if any) was read into body. */
  protected abstract Response answer(Request request, Buffer body) throws IOException;

  public static Response reply(Request request, int code, String contentType, byte[] body, String... headers) {
    Response.Builder builder = new Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(code).message("m")
        .body(ResponseBody.create(MediaType.parse(contentType), body));
    for (int i = 0; i < headers.length; i += 2) {
      builder.header(headers[i], headers[i + 1]);
    }
    return builder.build();
  }

  @Override public Response intercept(Chain chain) throws IOException {
    Request request = chain.request();
    Buffer body = new Buffer();
    if (request.body() != null) {
      request.body().writeTo(body);
    }
    String range = request.header("Content-Range") != null ? request.header("Content-Range") : request.header("Range");
    calls.add(request.method() + " " + request.url().encodedPath() + (range != null ? " " + range : ""));
    return answer(request, body);
  }

  @Override public String getSavePath() { return "client-name"; }
  @Override public String getBaseUrl() { return "test-agent"; }
  @Override public OkHttpClient getHttpClient() { return new OkHttpClient.Builder().addInterceptor(this).build(); }
  @Override public ExecutorService getExecutor() { return Executors.newSingleThreadExecutor(); }
  @Override public File getDirectory() { return dir; }
  @Override public TaskLogger getLogger() {
    return new TaskLogger() {
      @Override public void info(String message) {}
      @Override public void error(String message, Exception ex) {}
    };
  }
}
