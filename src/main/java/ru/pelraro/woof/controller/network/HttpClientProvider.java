/*
 * Builds one OkHttp client and exposes a blocking GET on it. Each request first gets a User-Agent
 * from userAgentProvider when none is set, then passes through HostOverride. The constructor
 * leaves userAgentProvider null and reads it only when a request is intercepted, so it must be
 * assigned before the first request.
 */
package ru.pelraro.woof.controller.network;

import android.content.Context;

import java.io.IOException;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import ru.pelraro.woof.controller.client.ClientInfo;

public class HttpClientProvider {

    Context context;

    ClientInfo userAgentProvider;

    public final OkHttpClient client;

    public HttpClientProvider() {
        final OkHttpClient.Builder okBuilder = new OkHttpClient.Builder();
        final Interceptor userAgentInterceptor = new Interceptor() {
            @Override
            public final Response intercept(Interceptor.Chain chain) throws IOException {
                final Request originalRequest = chain.request();
                final Request.Builder builder = originalRequest.newBuilder();
                if (!containsUserAgentHeader(originalRequest.headers())) {
                    builder.header("User-Agent", userAgentProvider.userAgent());
                }

                builder.url(originalRequest.url().toString());
                return chain.proceed(builder.build());
            }

            private boolean containsUserAgentHeader(final Headers headers) {
                // The case-insensitive set makes "user-agent" or "USER-AGENT" count as present, so
                // a header the caller set is not overridden.
                final Set<String> names = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
                for (int x = 0, size = headers.size(); x < size; x++) {
                    names.add(headers.name(x));
                }
                return Collections.unmodifiableSet(names).contains("User-Agent");
            }
        };
        // Application interceptors run in insertion order, so HostOverride sees the request after
        // the User-Agent step.
        okBuilder.interceptors().add(userAgentInterceptor);
        okBuilder.interceptors().add(new HostOverride());
        client = okBuilder.build();
    }

    public final Response fetch(final String url) throws IOException {
        final Request request = new Request.Builder().url(url).method("GET", null).build();
        // Runs synchronously on the calling thread; the caller owns the returned Response and must
        // close it.
        return client.newCall(request).execute();
    }
}
