/*
 * Long-polls an HTTP endpoint for push events, one request at a time on a single background
 * thread. start stores the listener and the first FetchParams and calls startLoop. runLoop queues
 * fetch on the executor unless stopped, and fetch builds the URL and User-Agent, reads and parses
 * the JSON, passes valid responses to handleResponse, sleeps, then calls runLoop again, so the
 * loop keeps itself going. I/O and parse failures reach onFetchError, which restarts the loop if
 * restartLoop asked for it, or else ends it and calls listener.onFailure. handleResponse swaps in
 * the server's next base URL and sequence number.
 */
package ru.pelraro.telepush;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import ru.pelraro.bg.telepush.dto.TelepushFetchResponse;
import ru.pelraro.woof.controller.network.HostOverride;

public class TelepushFetcher {
  /**
   * The server is asked to hold a request up to 1,800,000 ms (30 minutes), and the read timeout is
   * 1,860,000 ms, so a full-length poll is not cut off by the client.
   */
  private static final long LONG_POLL_TIMEOUT_MS = TimeUnit.MINUTES.toMillis(30L);
  private static final long READ_TIMEOUT_MS = LONG_POLL_TIMEOUT_MS + TimeUnit.MINUTES.toMillis(1L);
  private static final long CONNECT_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(15L);
  /**
   * Lower bound on the pause between polls: a server value of 0 or 2000 ms still waits 5000 ms.
   */
  private static final long MIN_SLEEP_MS = TimeUnit.SECONDS.toMillis(5L);
  Context context;
  ConnectivityManager connectivityManager;
  public TelepushLogger logger;
  private final Gson gson = new Gson();

  // One long-poll request: fetch, parse, hand the result over, wait, then schedule the next loop.
  private void fetch() throws IOException {
    // The volatile field is read once, so handleResponse can later tell by identity whether this
    // request is still the current one.
    FetchParams params = currentParams;
    InputStream is = null;
    try {
      String url = params.fetchUrl;
      if (url == null) {
        throw new IOException("Fetch url is null");
      }
      if (url.startsWith("http:")) {
        url = "https:" + url.substring(5);
      }
      String hostReplacement = params.hostReplacement;
      if (!TextUtils.isEmpty(hostReplacement)) {
        // The host between "://" and the next '/' is replaced and the scheme forced to https,
        // while the path and query from that '/' onward are kept unchanged.
        int hostStart = url.indexOf("://") + 3;
        int hostEnd = url.indexOf('/', hostStart);
        url = "https://" + hostReplacement + url.substring(hostEnd);
      }
      // Parameters are joined with '&', so the fetch URL must already carry a query string; the
      // timeout sent is 1800000.
      url += "&f=json&timeout=" + LONG_POLL_TIMEOUT_MS + "&hidden=1";
      // mode=notify:mobile is added only when it is not already present as a parameter, so it
      // never appears twice.
      if (!url.contains("?mode=notify:mobile") && !url.contains("&mode=notify:mobile")) {
        url += "&mode=notify:mobile";
      }
      // HostOverride.rewrite receives the URL after the host replacement and parameters above have
      // been applied.
      HttpURLConnection connection = (HttpURLConnection) new URL(HostOverride.rewrite(url)).openConnection();
      connection.setConnectTimeout((int) CONNECT_TIMEOUT_MS);
      connection.setReadTimeout((int) READ_TIMEOUT_MS);
      logger.getLogger().debug("telefetch {}", connection.getURL());
      // Resulting shape: prefix (Android; SDK_INT; RELEASE; INCREMENTAL; MODEL; language-REGION),
      // for example ending in "; ru-RU)". If either locale part is empty, "en-US" is used instead.
      StringBuilder ua = new StringBuilder();
      ua.append(currentParams.userAgentPrefix)
          .append(" (")
          .append("Android; ")
          .append(Build.VERSION.SDK_INT)
          .append("; ")
          .append(Build.VERSION.RELEASE)
          .append("; ")
          .append(Build.VERSION.INCREMENTAL)
          .append("; ")
          .append(Build.MODEL)
          .append("; ");
      Locale locale = Locale.getDefault();
      String language = locale.getLanguage();
      String region = locale.getCountry();

      if (!TextUtils.isEmpty(language) && !TextUtils.isEmpty(region)) {
        ua.append(language)
            .append('-')
            .append(region);
      } else {
        ua.append("en-US");
      }
      ua.append(')');
      connection.addRequestProperty("User-Agent", ua.toString());
      connection.setDoInput(true);
      connection.connect();
      int code = connection.getResponseCode();
      logger.getLogger().debug("code: " + code);
      // For HTTP error codes getInputStream throws, so the error body is read instead. That stream
      // can be null, which the check below turns into an IOException.
      try {
        is = connection.getInputStream();
        logger.getLogger().debug("nice input stream obtained");
      } catch (IOException e) {
        e.printStackTrace();
        is = connection.getErrorStream();
      }
      if (is == null) {
        throw new IOException("No network exception");
      }
      Reader isReader = new InputStreamReader(is);
      // readBuffer and responseBuilder are reused for every request. This works only because the
      // single-thread executor never runs two fetches at once. The builder is cleared before
      // reading and again after copying out the content.
      responseBuilder.setLength(0);
      int n = 0;
      while ((n = isReader.read(readBuffer)) != -1) {
        responseBuilder.append(readBuffer, 0, n);
      }
    } finally {
      // A failure while closing is ignored, so it cannot replace the result or the exception
      // already in flight.
      if (is != null)
        try {
          is.close();
        } catch (IOException e) {
        }
    }
    String content = responseBuilder.toString();
    logger.getLogger().debug("telefetch result {}", content);
    responseBuilder.setLength(0);
    TelepushFetchResponse response;
    try {
      // Parse errors become IOException, so runLoop's catch routes them to onFetchError like
      // network errors. A null result, as Gson gives for empty content, is handled the same way.
      response = gson.fromJson(content, TelepushFetchResponse.class);
    } catch (JsonParseException e) {
      throw new IOException(e);
    }
    if (response == null) {
      throw new IOException("Empty response");
    }

    logger.getLogger().debug("response parsed");
    // An invalid response is not passed on, but it still leads to the sleep and the next loop
    // below, with currentParams unchanged.
    if (response.isValid()) {
      logger.getLogger().debug("response is valid");
      handleResponse(response, content, params);
    } else {
      logger.getLogger().debug("response invalid");
    }
    try {
      logger.getLogger().debug("sleep " + response.getTimeToNextFetch());
      // Example: a server value of 1000 gives a 5000 ms wait, and 60000 gives 60000. An interrupt
      // only ends the wait early and restores the interrupt flag; the loop goes on.
      Thread.sleep(Math.max(response.getTimeToNextFetch(), MIN_SLEEP_MS));
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
    logger.getLogger().debug("sleep done");
    // runLoop only queues the next fetch, so this call returns and the stack unwinds instead of
    // growing with every poll.
    runLoop();
  }

  void runLoop() {
    logger.getLogger().debug("nextLoop");
    // stopped is checked only here, between requests, so a poll already in flight always runs to
    // completion first.
    if (stopped) {
      logger.getLogger().debug("stopped");
      loopActive = false;
    } else {
      // Starting a new fetch consumes any pending restart request, so onFetchError restarts only
      // if restartLoop was called during this request.
      restartRequested = false;
      executor.execute(new Runnable() {
        @Override
        public void run() {
          try {
            fetch();
          } catch (IOException e) {
            logger.getLogger().error("Error", e);
            onFetchError(e);
          }
        }
      });
    }
  }

  void onFetchError(IOException e) {
    // Set by restartLoop while a loop is active: the error is absorbed and polling resumes at
    // once, with no sleep. Otherwise the loop ends and the listener is told of the failure.
    if (restartRequested) {
      runLoop();
    } else {
      loopActive = false;
      listener.onFailure();
    }
  }

  void handleResponse(TelepushFetchResponse response, String content, FetchParams params) {
    logger.getLogger().debug("loopResult");
    // results of a superseded request are ignored
    if (currentParams == params) {
      // Comparing with Boolean.TRUE treats a null events value as no events. The listener gets the
      // raw JSON text, not the parsed object.
      if (Boolean.TRUE.equals(response.response.data.events)) {
        listener.onEvent(content, params.uin);
      }
      // A new object is built rather than the old one changed: the next fetch uses the server's
      // base URL and sequence number, while uin, host replacement and prefix carry over. The new
      // identity also makes any result still tied to the old object fail the check above.
      currentParams = new FetchParams(params.uin, response.response.data.fetchBaseURL, params.hostReplacement, params.userAgentPrefix, response.response.data.notifySeqNum);
    }
  }

  /**
   * Written by start on the caller's thread and by handleResponse, and read by fetch on the
   * executor thread.
   */
  private volatile FetchParams currentParams;
  private TelepushListener listener;
  private final char[] readBuffer = new char[4096];
  private final StringBuilder responseBuilder = new StringBuilder(4096);
  private final Executor executor = Executors.newSingleThreadExecutor();
  /**
   * True from startLoop until runLoop sees stopped or onFetchError ends the loop; it stops
   * startLoop from running a second loop alongside the first.
   */
  private boolean loopActive = false;

  /**
   * Checked only by runLoop, so setting it stops polling after the current request; startLoop
   * clears it.
   */
  public boolean stopped = false;
  private boolean restartRequested = false;

  public final void start(String uin, String fetchUrl, String hostReplacement, String userAgentPrefix, TelepushListener listener) {
    this.listener = listener;
    // The sequence number starts at 0, and later values come from the server through
    // handleResponse.
    currentParams = new FetchParams(uin, fetchUrl, hostReplacement, userAgentPrefix, 0);
    startLoop();
  }

  public void startLoop() {
    stopped = false;
    if (!loopActive) {
      loopActive = true;
      runLoop();
    }
  }

  /**
   * While a loop runs, only a flag is set, and it is acted on if the current request fails. With
   * no loop running and not stopped, a new loop starts at once.
   */
  public void restartLoop() {
    if (loopActive) {
      restartRequested = true;
    } else if (!stopped) {
      startLoop();
    }
  }

  /**
   * Immutable snapshot of one request's inputs; handleResponse compares instances by identity to
   * ignore results of replaced parameters.
   */
  static final class FetchParams {
    private FetchParams(String uin, String fetchUrl, String hostReplacement, String userAgentPrefix, int seqNum) {
      this.uin = uin;
      this.fetchUrl = fetchUrl;
      this.hostReplacement = hostReplacement;
      this.userAgentPrefix = userAgentPrefix;
      this.seqNum = seqNum;
    }

    final String uin;
    final String fetchUrl;
    final String hostReplacement;
    final String userAgentPrefix;
    final int seqNum;
  }

}
