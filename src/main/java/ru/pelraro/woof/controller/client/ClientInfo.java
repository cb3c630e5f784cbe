/*
 * Shared client fields plus id helpers: a static counter seeded with the start time, a
 * per-instance request id, and a User-Agent string built from platform build data, the locale tag
 * and versionCode, which subclasses fill in.
 */
package ru.pelraro.woof.controller.client;

import android.content.Context;
import android.os.Build;

import java.util.concurrent.atomic.AtomicLong;

import ru.pelraro.jproto.http.UrlEncoder;

public class ClientInfo {

    /**
     * Starts at the class-load time in milliseconds; each call adds one, so ids stay distinct
     * within the process.
     */
    private static final AtomicLong idCounter = new AtomicLong(System.currentTimeMillis());
    /**
     * Returns the next value of a counter seeded with the current time.
     * @return id
     */
    public static long nextId() {
        return idCounter.incrementAndGet();
    }

    private final AtomicLong sequence = new AtomicLong();


    Context context;
    public String version;
    int versionCode;
    String versionName;
    int buildNumber;

    public final String userAgent() {
        return ("olife_Android/1.0 (Android; " + Build.VERSION.SDK_INT + "; " + Build.VERSION.RELEASE + "; " + Build.VERSION.INCREMENTAL + "; " + Build.MODEL + "; " + UrlEncoder.getLocaleTag() + "; " + versionCode + ")");
    }

    public final String generateRequestId() {
        // The sequence term is appended as digits after the time, not added to it: counter N, time
        // T and sequence 0 give "N-T0".
        return idCounter.incrementAndGet() + "-" + System.currentTimeMillis() + sequence.get() * 1000 / 1000;
    }
}
