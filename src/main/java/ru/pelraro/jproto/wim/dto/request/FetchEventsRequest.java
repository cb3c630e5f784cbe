/*
 * Runs one long-poll event fetch. The caller supplies the fetch URL, and at send time this class
 * appends the format, the poll timeout, a request id taken from host time, the peek flag and
 * visibility flags. It also derives an HTTP client whose timeouts exceed the poll timeout.
 */
package ru.pelraro.jproto.wim.dto.request;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.jproto.wim.WimRequest;
import ru.pelraro.jproto.wim.dto.response.FetchEventsResponse;

public class FetchEventsRequest extends WimRequest<FetchEventsResponse> {
    /**
     * In milliseconds, like TIMEOUT; with SHORT_TIMEOUT the reads and writes may take up to 500 +
     * 10,000 = 10,500 ms.
     */
    public static final int SHORT_TIMEOUT = 500;
    public static final int TIMEOUT = 180000;
    private static final int ADDITIONAL_TIMEOUT = 10000;
    private static final int CONNECTION_TIMEOUT = 15000;

    /**
     * Recorded at send time so the caller can later tell which session this fetch belonged to.
     */
    public transient String aimSid;
    public long requestId;
    private final boolean peek;
    /**
     * Must already contain a query part, because every parameter below is appended with '&'.
     */
    private final String url;
    private final int timeout;

    public FetchEventsRequest(String url) {
        this(url, TIMEOUT);
    }

    public FetchEventsRequest(String url, int timeout) {
        this.url = url;
        this.peek = false;
        this.timeout = timeout;
    }

    @Override
    public final String getUrl(WimNetwork wimNetwork) {
        aimSid = wimNetwork.aimsid;
        // Each call overwrites the request id with the current host time, so a resent request gets
        // a new id.
        requestId = wimNetwork.wimContext.getHostTime();

        return url + "&f=json" + "&timeout=" + timeout + "&r=" + requestId + "&peek=" + (peek ? 1 : 0)
                + "&pn=1" + (wimNetwork.wimContext.isDevMode() ? "" : "&hidden=1");
    }

    @Override
    public final OkHttpClient adjustRequest(OkHttpClient client) {
        OkHttpClient.Builder builder = client.newBuilder();

        // the long poll may hold the connection for the whole timeout, so reads and writes get extra time
        builder.connectTimeout(CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS);
        // With the default timeout this gives 180,000 + 10,000 = 190,000 ms.
        builder.readTimeout(timeout + ADDITIONAL_TIMEOUT, TimeUnit.MILLISECONDS);
        builder.writeTimeout(timeout + ADDITIONAL_TIMEOUT, TimeUnit.MILLISECONDS);

        return builder.build();
    }
}
