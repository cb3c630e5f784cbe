/*
 * Manages one client session with the messaging server: sending requests, starting or resuming
 * sessions, renewing credentials and running the long-poll event loop. Every request here goes
 * through sendRequest, which forces https, adds the login to the User-Agent, logs with message
 * text masked and parses the reply. startSession works on the IO executor and passes any
 * successful reply to handleStartSessionResponse, which stores the fetch URL and session id and
 * schedules the loop. The loop runs on the callback executor, one fetch at a time. Each iteration
 * reschedules the next until the URL or session id is null or an IO error occurs.
 */
package ru.pelraro.jproto.wim;

import com.google.gson.annotations.SerializedName;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

import ru.pelraro.jproto.dispatch.Dispatcher;
import ru.pelraro.jproto.http.TimedCall;
import ru.pelraro.jproto.http.UrlEncoder;
import ru.pelraro.jproto.wim.callbacks.StartSessionCallback;
import ru.pelraro.jproto.wim.callbacks.StartSessionWithTokenCallback;
import ru.pelraro.jproto.wim.dto.request.AuthGetInfoRequest;
import ru.pelraro.jproto.wim.dto.request.ClientLoginRequest;
import ru.pelraro.jproto.wim.dto.request.FetchEventsRequest;
import ru.pelraro.jproto.wim.dto.request.PingSessionRequest;
import ru.pelraro.jproto.wim.dto.request.StartSessionRequest;
import ru.pelraro.jproto.wim.dto.request.TextMessageRequest;
import ru.pelraro.jproto.wim.dto.response.AuthGetInfoResponse;
import ru.pelraro.jproto.wim.dto.response.ClientLoginResponse;
import ru.pelraro.jproto.wim.dto.response.FetchEventsResponse;
import ru.pelraro.jproto.wim.dto.response.StartSessionResponse;
import ru.pelraro.jproto.wim.dto.response.events.EventType;
import ru.pelraro.jproto.wim.dto.response.events.PresenceEvent;
import ru.pelraro.jproto.wim.parser.RequestBuilder;
import ru.pelraro.woof.util.ViewUtils;

public class WimNetwork {
    /**
     * Shared do-nothing callback, for a session taken from the registration login's reply, whose
     * caller hears of it through its own callback.
     */
    static final StartSessionCallback NO_CALLBACK = new StartSessionCallback() {
        @Override
        public void onSuccess(StartSessionResponse response) {

        }

        @Override
        public void onLoginFailed() {

        }

        @Override
        public void onException() {

        }

        @Override
        public void onNetworkError() {

        }

        @Override
        public void onTimeout() {

        }

        @Override
        public void onNotAvailable() {

        }
    };

    /**
     * Set while a startSession attempt runs on the IO executor, so a second call during that time
     * gets onLoginFailed. It is cleared and then notified in the finally block, which wakes any
     * thread waiting on this object's monitor.
     */
    private final AtomicBoolean connectingInProgress = new AtomicBoolean(false);
    /**
     * Held by a fetch iteration from its start checks until its finally block, so two scheduled
     * fetches never send requests at the same time. An iteration that fails to take it returns
     * without rescheduling.
     */
    private final AtomicBoolean incomingLoopLock = new AtomicBoolean(false);
    // used to mask message text before logging
    private static final Pattern MESSAGE_TEXT_IN_REQUEST_URL = Pattern.compile("(?<=message=)([^&]*)");
    /**
     * Matches each JSON "text" value: a lookbehind for "text":", then the shortest run ending in a
     * character other than a backslash that is followed by a quote and a comma or brace. In
     * "text":"hi \"x\"","a":1 it matches hi \"x\", so escaped quotes stay inside the match.
     */
    private static final Pattern MESSAGE_TEXT_IN_RESPONSE = Pattern.compile("(?<=\"text\":\")(.*?[^\\\\])(?=\"[,}])");

    public final WimContext wimContext;
    private final OkHttpClient httpClient;
    /**
     * Dispatcher that receives the replies and network errors passed on by the session and fetch
     * code.
     */
    final Dispatcher handler;
    /**
     * The context's callback executor; it runs the event fetch loop.
     */
    private final ExecutorService incomingExecutor;
    /**
     * The context's IO executor; it runs session start and the registration login.
     */
    public final ExecutorService outgoingExecutor;
    /**
     * Request builder that computes HMAC-SHA256 session keys. Its sessionKey field is set from
     * credentials in the constructor, in updateCredentials, in startSession and after a password
     * login.
     */
    final RequestBuilder builder;
    /**
     * Volatile because the User-Agent interceptor reads it on OkHttp threads while the session
     * code replaces it.
     */
    public volatile Credentials credentials;
    /**
     * Session id from the last successful start. When it is empty, startSession skips the ping and
     * the fetch loop stops.
     */
    public String aimsid;
    private final OnCredentialsChangedListener onCredentialsChangedListener;
    /**
     * The fetch in flight, set by the loop just before the timed call and cleared in its finally
     * block. CancelFetchRunnable and FetchEventsTask read it from other threads.
     */
    volatile FetchEventsRequest currentFetchEventsRequest;
    /**
     * Long-poll URL for the next fetch, taken from each start or fetch reply. A null value ends
     * the loop and makes startSession do a full start.
     */
    public String nextFetchUrl;
    /**
     * Future of the scheduled fetch, which startSession cancels when a fetch URL is already
     * present.
     */
    private Future<?> incomingLoopFuture;
    private volatile boolean incomingLoopPause;
    /**
     * Null until a start reply lists a webApiBase URL.
     */
    private String webApiBaseUrl;
    /**
     * Wall-clock milliseconds before which the next fetch waits; the loop sleeps for the
     * difference.
     */
    private long nextFetchTime;
    private int numberOfFetchRequestExceptions;

    public WimNetwork(WimContext wimContext,
                      Credentials credentials,
                      final OnCredentialsChangedListener onCredentialsChangedListener) {
        this.wimContext = wimContext;
        builder = wimContext.getRequestBuilder();
        OkHttpClient.Builder clientBuilder = wimContext.getHttpClient().newBuilder();
        // On every call, puts the current login in front of the caller's User-Agent, or in front
        // of the library default when none is set. With login abc and agent X the header becomes
        // "abc X". Credentials are read per call, so an update applies to later requests.
        clientBuilder.interceptors().add(new Interceptor() {
            @Override
            public Response intercept(final Interceptor.Chain chain)
                    throws IOException {
                Request request = chain.request();
                String userAgent = request.header("User-Agent");
                if (userAgent == null) {
                    userAgent = "JProtoLib";
                }
                return chain.proceed(request.newBuilder().header("User-Agent",
                        WimNetwork.this.credentials != null
                                ? WimNetwork.this.credentials.getLogin() + " " + userAgent : userAgent).build());
            }
        });
        httpClient = clientBuilder.build();
        handler = wimContext.getDispatcher();
        incomingExecutor = wimContext.getCallbackExecutor();
        outgoingExecutor = wimContext.getIoExecutor();
        this.wimContext.getLogger().debug("new network");
        this.credentials = credentials;
        // The builder gets the stored session key before any login happens.
        if (null != credentials) {
            builder.sessionKey = credentials.getSessionKey();
        }
        // A null listener is rejected because saveCredentials calls it without a check.
        if (null == onCredentialsChangedListener) {
            throw new NullPointerException("listener should not be null");
        }
        this.onCredentialsChangedListener = onCredentialsChangedListener;
    }

    /**
     * Sends one request synchronously on the calling thread and returns the reply parsed by the
     * request's own parser. Any failure, including a parse or runtime error, reaches the caller as
     * an IOException. An OutOfMemoryError is first reported to the context with details. While the
     * call executes, the request's call field holds it so another thread can cancel it.
     */
    public final <A extends WimResponse> A sendRequest(WimRequest<A> request)
            throws IOException {
        String url = request.getUrl(this);
        if (url.startsWith("http://")) {
            url = "https" + url.substring(4);
        }
        RequestBody requestBody = request.createRequest(this);
        Request.Builder aRequest = new Request.Builder().url(url);
        // The host lookup only feeds the log and runs only when logging is on; if it fails, the
        // error is logged and the request goes ahead.
        if (wimContext.getLogger().isEnabled()) {
            wimContext.getLogger().debug("request: {}", maskRequestUrl(request, url));
            try {
                wimContext.getLogger().debug("request ip = {}", InetAddress.getByName(new URI(url).getHost()));
            } catch (Exception e) {
                wimContext.getLogger().error(e.getMessage(), e);
            }
        }
        // A null body from the request means GET; otherwise the request is a POST with that body.
        if (requestBody == null) {
            aRequest.method("GET", null);
        } else {
            final RequestBody finalRequestBody = requestBody;
            // The body text is produced only when the logger turns this argument into a string.
            wimContext.getLogger().debug("content: {}", new Object() {
                @Override
                public String toString() {
                    return readBodyAsString(finalRequestBody);
                }
            });
            aRequest.method("POST", requestBody);
        }
        // Each request type may return an adjusted client for its own call.
        OkHttpClient okHttp = request.adjustRequest(httpClient);
        // Because gzip is requested explicitly, OkHttp does not decompress on its own, so the
        // Content-Encoding check below unzips the body.
        aRequest.header("Accept-Encoding", "gzip");
        InputStream responseBody = null;

        InputStreamReader reader = null;
        long sendTime = 0;
        long gotResponseTime = 0;
        long parseTime = 0;
        String encoding = null;
        long startTime = 0;
        ResponseBody responseEntity = null;
        try {
            startTime = System.currentTimeMillis();
            Call okCall = okHttp.newCall(aRequest.build());
            // Stored so CancelFetchRunnable can cancel a fetch that is blocked in execute.
            request.call = okCall;
            sendTime = System.nanoTime();
            Response response = okCall.execute();
            gotResponseTime = System.nanoTime();
            request.call = null;
            responseEntity = response.body();
            responseBody = responseEntity.byteStream();
            encoding = response.header("Content-Encoding");
            if (encoding != null && encoding.contains("gzip")) {
                responseBody = new GZIPInputStream(responseBody);
            }
            InputStream readerStream = responseBody;
            // With logging on, the whole body is read into memory for the log and replayed from a
            // byte array, so the parser sees the same bytes.
            if (wimContext.getLogger().isEnabled()) {
                wimContext.getLogger().debug("over url = {}", maskRequestUrl(request, response.request().url().toString()));
                long length = responseEntity.contentLength();
                // Bodies over 10 MiB (10485760 bytes) are refused only when logging is on. An
                // unknown length of -1 passes the check and is read with a size hint of 0.
                if (length > 10 * 1024 * 1024) {
                    throw new IOException("Content is too large: " + length);
                }
                String responseText = ViewUtils.readStreamToString(responseBody, length > 0 ? (int) length : 0);
                wimContext.getLogger().debug("response: {}", maskResponseText(responseText));
                readerStream = new ByteArrayInputStream(responseText.getBytes());
            }
            responseBody = readerStream;
            reader = new InputStreamReader(readerStream, "UTF-8");

            WimResponse wimResponse = request.parseResponse(wimContext.getResponseParser(), reader);
            parseTime = System.nanoTime();

            return (A) wimResponse;
        } catch (OutOfMemoryError e) {
            // Rebuilt with the request class, content length and encoding in the message but with
            // the original stack, then reported. Callers only see a plain IOException.
            OutOfMemoryError wrapper = new OutOfMemoryError(
                    "packet: " + request.getClass().getSimpleName() +
                            "; response.length: " + (responseEntity == null ? "null" : responseEntity.contentLength())
                            + "; response.encoding: " + (responseEntity == null ? "null" : encoding)
                            + "; error: " + e.getMessage());
            wrapper.setStackTrace(e.getStackTrace());
            wimContext.onError(wrapper);
            wimContext.getLogger().error("OOM: ", wrapper);
            //noinspection ThrowInsideCatchBlockWhichIgnoresCaughtException
            throw new IOException();
        } catch (Exception e) {
            wimContext.getLogger().error(request.getClass().getName() + ": " + e.toString(), e);
            // IOExceptions keep their type; other exceptions are wrapped, so callers need only
            // catch IOException.
            if (e instanceof IOException) {
                throw (IOException) e;
            }
            throw new IOException(e);
        } finally {
            // Runs on both success and failure; a timestamp of zero shows that the request never
            // reached that stage.
            recordTiming(sendTime, gotResponseTime, parseTime);
            wimContext.getLogger().debug("request time = {}", System.currentTimeMillis() - startTime);
            UrlEncoder.closeQuietly(reader);
            UrlEncoder.closeQuietly(responseBody);
            // The OkHttp body is closed on every path, including when parsing fails.
            if (responseEntity != null) {
                responseEntity.close();
            }
        }
    }

    /**
     * Masks only text-message URLs. In the first message parameter, every character except a
     * percent sign becomes x, so "message=hi%20yo&" logs as "message=xx%xxxx&". The length and
     * escape positions stay the same.
     */
    private static String maskRequestUrl(final WimRequest request, String url) {
        if (request instanceof TextMessageRequest) {
            Matcher matcher = MESSAGE_TEXT_IN_REQUEST_URL.matcher(url);
            if (matcher.find()) {
                StringBuilder sb = new StringBuilder();
                sb.append(url, 0, matcher.start())
                        .append(matcher.group().replaceAll("[^%]", "x"))
                        .append(url, matcher.end(), url.length());
                url = sb.toString();
            }
        }
        return url;
    }

    /**
     * Masks every matched message text in the reply by turning each character except spaces into
     * x, so "hi yo" logs as "xx xx". The text between matches is copied unchanged.
     */
    private static String maskResponseText(String responseText) {
        Matcher matcher = MESSAGE_TEXT_IN_RESPONSE.matcher(responseText);
        if (matcher.find()) {
            StringBuilder sb = new StringBuilder();
            int end = 0;
            do {
                sb.append(responseText, end, matcher.start())
                        .append(matcher.group().replaceAll("[^ ]", "x"));
                end = matcher.end();
            } while (matcher.find());
            responseText = sb.append(responseText, end, responseText.length()).toString();
        }
        return responseText;
    }

    private void recordTiming(long sendTime, long gotResponseTime, long parseTime) {
        if (wimContext.getStats() != null &&
                (gotResponseTime == 0 || parseTime == 0)) {
            if (gotResponseTime != 0) {
                long deliveryTime = (System.nanoTime() - gotResponseTime) / 1000000;
            } else if (sendTime != 0) {
                long requestTime = (System.nanoTime() - sendTime) / 1000000;
            }
        }
    }

    /**
     * Starts or resumes a session asynchronously and reports through the callback. If a fetch URL
     * exists, the running fetch is cancelled and rescheduled, and the caller gets onNotAvailable
     * at once. A call made while another attempt runs gets onLoginFailed. Otherwise the IO
     * executor tries, stopping at the first success: a ping of the current session, then a refresh
     * when the token or key is empty, then a start with the stored credentials. After that it
     * retries with a corrected offset on status 400 detail 1015, and finally does a new login and
     * one more start. Statuses 607 and 500 skip that last login.
     */
    public final void startSession(final String client, final StartSessionCallback callback) {
        wimContext.getLogger().debug("startSession nextFetchUrl: {}", nextFetchUrl);
        // Clearing the pause lets the scheduled fetch loop run again.
        incomingLoopPause = false;
        if (nextFetchUrl != null) {
            Future<?> loopFuture = incomingLoopFuture;
            if (loopFuture != null) {
                wimContext.getLogger().debug("canceling fetch for nextFetchUrl: {}", nextFetchUrl);
                loopFuture.cancel(true);
            }
            // With zero, the rescheduled fetch starts without waiting.
            nextFetchTime = 0;
            callback.onNotAvailable();
            scheduleIncomingFetch(500);
        } else if (!connectingInProgress.compareAndSet(false, true)) {
            callback.onLoginFailed();
        } else {
            outgoingExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // try ping first
                        if (!UrlEncoder.isEmpty(aimsid)) {
                            StartSessionResponse response = sendRequest(new PingSessionRequest());
                            if (handleStartSessionResponse(response, callback)) {
                                return;
                            }
                            // A failed ping drops the old session id before a new start.
                            aimsid = null;
                        }

                        // check and ask for token
                        if (UrlEncoder.isEmpty(credentials.getToken()) || UrlEncoder.isEmpty(credentials.getSessionKey())) {
                            // renewClientLogin may replace the credentials field, so the start
                            // below reads it after the renewal.
                            renewClientLogin();
                            StartSessionResponse response = requestStartSession(credentials, client);
                            if (handleStartSessionResponse(response, callback)) {
                                return;
                            }
                        }

                        // token is actual, start session normally
                        builder.sessionKey = credentials.getSessionKey();

                        // Start with the stored credentials, now that the builder holds their
                        // session key.
                        StartSessionResponse response = requestStartSession(credentials, client);
                        if (handleStartSessionResponse(response, callback)) {
                            return;
                        }

                        // for invalid ts fix time offset and retry
                        if (response.getStatusCode() == 400 && response.getStatusDetailCode().contains("1015")) {
                            // The offset comes from the server's ts in the failed reply: ts 1000
                            // with a local clock at 1003 gives -3. It is saved and then used by
                            // the retry.
                            long fixedTimeOffset = response.ts - System.currentTimeMillis()/1000;
                            Credentials.Builder credentialsBuilder = credentials.mutate();
                            credentialsBuilder.hostTimeOffset = fixedTimeOffset;
                            saveCredentials(credentialsBuilder.build());
                            response = requestStartSession(credentials, client);
                            if (handleStartSessionResponse(response, callback)) {
                                return;
                            }
                        }

                        // do not relogin for 607 and server error 500
                        if (response.getStatusCode() == 607 || response.getStatusCode() == 500) {
                            // The failed reply still goes to the dispatcher after the callback.
                            callback.onException();
                            handler.complete(response);
                            return;
                        }

                        // Last attempt: a full login, or a token renewal when no password is
                        // stored, followed by one more start.
                        renewClientLogin();
                        response = requestStartSession(credentials, client);
                        if (handleStartSessionResponse(response, callback)) {
                            return;
                        }
                        callback.onException();
                        handler.complete(response);
                    } catch (IOException e) {
                        // An IO failure anywhere in the sequence gives onNetworkError and also
                        // reaches the dispatcher's error path.
                        callback.onNetworkError();
                        wimContext.getLogger().error("startSession", e);
                        handler.reportError(e);
                    } catch (Throwable t) {
                        // Any other throwable, such as a runtime error, is reported as onTimeout.
                        callback.onTimeout();
                        wimContext.getLogger().error("startSession", t);
                    } finally {
                        // Runs on every exit path, including the early returns. It is released
                        // before the notify, so a woken waiter sees false.
                        connectingInProgress.set(false);
                        synchronized (connectingInProgress) {
                            connectingInProgress.notifyAll();
                        }
                    }
                }
            });
        }
    }

    /**
     * Registration login (smsreg/loginWithSession) on the IO executor; cancelling the returned future
     * also keeps the callback from hearing of a reply that arrives later.
     */
    public final Future<?> startSessionWithToken(String phone, String token, String sessionId, String client,
                                                 StartSessionWithTokenCallback callback) {
        // The same flag object goes to both the runnable and the wrapper, which links the caller's
        // cancel to the runnable's check.
        AtomicBoolean cancelled = new AtomicBoolean(false);
        Future<?> future = outgoingExecutor.submit(new StartSessionWithTokenRunnable(this, phone, token, sessionId, client,
                cancelled, callback));
        // The submitted future is passed both as the base and as the one to cancel, so every
        // Future method acts on the task.
        return new CancelFlagFutureWrapper(this, future, cancelled, future);
    }

    /**
     * Falls back to a built-in default until a start reply supplies webApiBase.
     */
    public final String getWebApiBaseUrl() {
        return webApiBaseUrl == null ? "https://api.messenger.example/" : webApiBaseUrl;
    }

    /**
     * Replaces the credentials and the builder key without notifying the listener, unlike
     * saveCredentials.
     */
    public final void updateCredentials(Credentials credentials) {
        this.credentials = credentials;
        builder.sessionKey = credentials.getSessionKey();
    }

    /**
     * Connected means both the session id and the fetch URL are non-empty. End-session clears
     * both, and a failed ping clears the session id.
     */
    public final boolean isConnected() {
        return !UrlEncoder.isEmpty(aimsid) && !UrlEncoder.isEmpty(nextFetchUrl);
    }

    /**
     * Non-IO exceptions are wrapped so the dispatcher only ever receives an IOException.
     */
    public void handleError(Exception e) {
        if (e instanceof IOException) {
            handler.reportError((IOException) e);
        } else {
            handler.reportError(new IOException(e));
        }
    }

    /**
     * Called by FetchEventsTask just before each fetch request is sent.
     */
    public void prepareFetch() {
    }

    /**
     * Submits one fetch iteration to the callback executor. The timeout value given to the request
     * is 500 from session start and 180000 on each reschedule. The chain ends when the URL or
     * session id is null, the loop is paused, the lock is already held, the pre-fetch sleep is
     * interrupted, or an IOException occurs.
     */
    private void scheduleIncomingFetch(final int requestTimeout) {
        incomingLoopFuture = incomingExecutor.submit(new Runnable() {
            @Override
            public void run() {
              boolean lockHeld = false;
              try {
                // Read once, so the checks and the request use the same URL even if a reply or
                // end-session changes the field meanwhile.
                String eventUrl = nextFetchUrl;
                if (incomingLoopPause || eventUrl == null || aimsid == null) {
                    wimContext.getLogger().debug(
                            "fetch cancelled incomingLoopPause={}, mNextFetchUrl={}, aimsid={}",
                            incomingLoopPause, eventUrl, aimsid);
                    return;
                }
                if (!incomingLoopLock.compareAndSet(false, true)) {
                    wimContext.getLogger().debug("fetch cancelled incomingLoopLock=true");
                    return;
                }
                lockHeld = true;

                // Follows the server's delay: a reply asking for 2000 ms makes this sleep 2 s
                // minus the time already spent since that reply.
                long delayTime = nextFetchTime - System.currentTimeMillis();
                if (delayTime > 0) {
                  try {
                    Thread.sleep(delayTime);
                  } catch (InterruptedException e) {
                    wimContext.getLogger().debug("fetch cancelled InterruptedException");
                    handleError(e);
                    return;
                  }
                }

                // Published before the timed call so CancelFetchRunnable and FetchEventsTask can
                // see it.
                currentFetchEventsRequest = new FetchEventsRequest(eventUrl, requestTimeout);
                FetchEventsResponse response = (FetchEventsResponse) TimedCall.execute(new FetchEventsTask(WimNetwork.this));

                numberOfFetchRequestExceptions = 0;
                // A reply is applied only while the request's session id still matches, so a fetch
                // that spans a session change is dropped.
                if (UrlEncoder.safeEquals(currentFetchEventsRequest.aimSid, aimsid)) {
                  wimContext.getLogger().debug("fetch: {}", response.getStatusCode());
                  // Written under the network's monitor, the same lock that
                  // handleStartSessionResponse uses.
                  synchronized (WimNetwork.this) {
                    nextFetchUrl = response.fetchBaseURL;
                  }
                  nextFetchTime = System.currentTimeMillis() + response.timeToNextFetch;
                  handler.dispatchResponse(response);
                }
              } catch (IOException e) {
                wimContext.getLogger().error("incomingLoop "+
                        currentFetchEventsRequest.requestId + ". IOException: " + e.getMessage(), e);
                handleError(e);
                return;
              } catch (Exception e) {
                wimContext.getLogger().error("incomingLoop "+
                        currentFetchEventsRequest.requestId+ ". Throwable: " + e.getMessage(), e);
                // Unexpected errors are reported as fatal, but unlike an IOException they fall
                // through to the reschedule below.
                wimContext.onError(new RuntimeException("Fatal error occured in fetch cycle", e));
                handleError(e);
              } finally {
                // Only the iteration that took the lock clears the shared state, so an iteration
                // that lost the race cannot release another's lock.
                if (lockHeld) {
                  currentFetchEventsRequest = null;
                  incomingLoopLock.set(false);
                  incomingLoopFuture = null;
                }
              }
              // Reached after an applied reply, a dropped reply or a non-IO error.
              scheduleIncomingFetch(180000);
            }
        });
    }

    static List<String> getPresenceEventFieldNames() {
        List<String> eventFields = new ArrayList<>(Arrays.asList(
                "quiet", "ssl", "joinModeration", "ageRestriction", "position"));
        Class<?> eventClass = PresenceEvent.class;
        do {
            Field[] fields = eventClass.getDeclaredFields();
            for (Field field : fields) {
                if (!Modifier.isTransient(field.getModifiers())) {
                    SerializedName serialized = field.getAnnotation(SerializedName.class);
                    String fieldName = serialized == null ? field.getName() : serialized.value();
                    eventFields.add(fieldName);
                }
            }
            eventClass = eventClass.getSuperclass();
        } while (eventClass != Object.class);
        return eventFields;
    }

    /**
     * Fixed list of event types to request at session start; "hist" is given as a literal string
     * rather than an EventType constant.
     */
    static List<String> getEventTypeNames() {
        return Arrays.asList(EventType.myInfo.name(), EventType.presence.name(),
                EventType.buddylist.name(), EventType.typing.name(), EventType.webrtcMsg.name(),
                EventType.MChat.name(), EventType.replace.name(), EventType.diff.name(), "hist",
                EventType.hiddenChat.name(), EventType.imState.name(), EventType.snapsEvent.name(),
                EventType.notification.name());
    }

    /**
     * Renders a body for the debug log: UTF-8 text when it has a content type, hex otherwise. If
     * the write fails, the fallback text is returned.
     */
    private static String readBodyAsString(RequestBody body) {
        String bodyText = "error reading content";
        try {
            Buffer buffer = new Buffer();
            body.writeTo(buffer);
            if (body.contentType() != null) {
                bodyText = buffer.readUtf8();
            } else {
                bodyText = UrlEncoder.toHex(buffer.readByteArray());
            }
        } catch (IOException e) {
        }
        return bodyText;
    }

    /**
     * Sends a start with the stored token and the server-adjusted clock: a local time of 1000 s
     * with an offset of -3 passes 997.
     */
    private StartSessionResponse requestStartSession(Credentials credentials, String client) throws IOException {
        List<String> presenceEventFields = getPresenceEventFieldNames();
        List<String> eventTypes = getEventTypeNames();
        StartSessionRequest startSession = new StartSessionRequest(client, credentials.getToken(),
                wimContext.getDeviceId(), wimContext.getSessionId(), eventTypes,
                presenceEventFields, wimContext.getCapabilities(),
                System.currentTimeMillis() / 1000 + credentials.getHostTimeOffset());
        return sendRequest(startSession);
    }

    /**
     * Refreshes credentials. Without a stored password it renews the token through auth info; with
     * one it logs in again and derives a new session key and offset. On 330, 401 and 500 nothing
     * is saved. Other non-200 statuses go to the context's error hook and the old credentials are
     * saved again. Any non-null result is saved and sent to the listener, and the login reply
     * always reaches the dispatcher.
     */
    private void renewClientLogin() throws IOException {
        Credentials credentials = null;
        if (UrlEncoder.isEmpty(this.credentials.getPassword())) {
            credentials = renewToken(this.credentials);
        } else {
            Credentials oldCredentials = this.credentials;
            credentials = oldCredentials;
            ClientLoginResponse loginResponse = sendRequest(
                    new ClientLoginRequest(oldCredentials.getLogin(), oldCredentials.getPassword()));
            switch (loginResponse.getStatusCode()) {
                case 200:
                    String sessionKey = builder.hmacSha256(loginResponse.sessionSecret, oldCredentials.getPassword());
                    builder.sessionKey = sessionKey;
                    Credentials.Builder credentialsBuilder = oldCredentials.mutate();
                    credentialsBuilder.token = loginResponse.token;
                    credentialsBuilder.sessionKey = sessionKey;
                    // Same offset rule as a regular login: server seconds minus local seconds.
                    credentialsBuilder.hostTimeOffset = loginResponse.hostTime - System.currentTimeMillis()/1000;
                    credentials = credentialsBuilder.build();
                    wimContext.getLogger().debug("clientLogin offset: {}, host: {}, local: {}",
                            credentials.getHostTimeOffset(), System.currentTimeMillis()/1000);
                    break;
                case 330:
                case 401:
                case 500:
                    credentials = null;
                    break;
                default:
                    wimContext.onError(new IOException("ClientLoginRequest: " + loginResponse.toString()));
                    break;
            }
            handler.complete(loginResponse);
        }
        if (credentials != null) {
            saveCredentials(credentials);
        }
    }

    private void saveCredentials(Credentials credentials) {
        this.credentials = credentials;
        onCredentialsChangedListener.onCredentialsChanged(credentials);
    }

    /**
     * Asks for fresh auth info. On success it takes the new token and a new offset, keeping the
     * old offset when hostTime is 0. On failure it returns the credentials unchanged, only logging
     * status 403 with detail 1010 and reporting anything else to the context. The reply reaches
     * the dispatcher in every case.
     */
    private Credentials renewToken(Credentials credentials) throws IOException {
        AuthGetInfoResponse infoResponse = sendRequest(new AuthGetInfoRequest());
        try {
            if (infoResponse.isSuccess()) {
                long timeOffset = infoResponse.hostTime != 0 ?
                        infoResponse.hostTime - System.currentTimeMillis()/1000 :
                        credentials.getHostTimeOffset();
                Credentials.Builder credentialsBuilder = credentials.mutate();
                credentialsBuilder.token = infoResponse.token;
                credentialsBuilder.hostTimeOffset = timeOffset;
                credentials = credentialsBuilder.build();
            } else {
                boolean tokenIsStale = infoResponse instanceof AuthGetInfoResponse &&
                        infoResponse.getStatusCode() == 403 &&
                        "1010".equals(infoResponse.getStatusDetailCode());
                if (tokenIsStale) {
                    wimContext.getLogger().debug("token is stale, authorization is required");
                } else {
                    wimContext.onError(new IllegalStateException("renewToken failed",
                            new IllegalStateException("response: " + infoResponse.getStatusCode() + ";"
                                    + infoResponse.getStatusText() + "; "
                                    + infoResponse.getStatusDetailCode())));
                }
            }
        } finally {
            handler.complete(infoResponse);
        }
        return credentials;
    }

    /**
     * Applies a start or ping reply only if it succeeded. Under the network's monitor it stores
     * the fetch URL, the optional webApiBase URL and the session id. It then calls the callback,
     * hands the reply to the dispatcher and starts the fetch loop with a timeout of 500. It
     * returns whether the reply succeeded, and a failed reply changes nothing.
     */
    boolean handleStartSessionResponse(StartSessionResponse response, StartSessionCallback callback) {
        boolean isOk = response.isSuccess();
        if (isOk) {
            wimContext.getLogger().debug("startSession ok: {}, offset: {}, host: {}, local: {}",
                    response.isSuccess(), credentials == null ? null : credentials.getHostTimeOffset(), response.ts,
                    System.currentTimeMillis()/1000);
            synchronized(WimNetwork.this) {
                nextFetchUrl = response.fetchBaseURL;
                nextFetchTime = System.currentTimeMillis();
                Map<String, String> wellKnownUrls = response.wellKnownUrls;
                if (wellKnownUrls != null) {
                    String webApiUrl = wellKnownUrls.get("webApiBase");
                    if (webApiUrl != null) {
                        webApiBaseUrl = webApiUrl;
                    }
                }
                aimsid = response.aimsid;
            }
            callback.onSuccess(response);
            handler.complete(response);
            // Zero, so the first fetch runs without waiting.
            nextFetchTime = 0;
            scheduleIncomingFetch(500);
        }
        return isOk;
    }

    public interface OnCredentialsChangedListener {
        void onCredentialsChanged(Credentials newCredentials);
    }

    /**
     * Delegates every Future method to the wrapped future; the wrappers shown override cancel to
     * add their own step first.
     */
    public static class FutureWrapper<V> implements Future<V> {
        private final Future<V> future;

        public FutureWrapper(Future<V> future) {
            this.future = future;
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return future.cancel(mayInterruptIfRunning);
        }

        @Override
        public boolean isCancelled() {
            return future.isCancelled();
        }

        @Override
        public boolean isDone() {
            return future.isDone();
        }

        @Override
        public V get() throws InterruptedException, ExecutionException {
            return future.get();
        }

        @Override
        public V get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
            return future.get(timeout, unit);
        }
    }

    public static class ResponseCodes {

    }
}
