package ru.pelraro.woof.controller.network;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Points every request at one server, such as the stand-in server of stubs/server, when the System
 * property "o.hostOverride" holds its scheme://host:port; path and query stay. The original host
 * and scheme travel in the Host and X-Forwarded-Proto headers. Unset, nothing is changed.
 */
public final class HostOverride implements Interceptor {
    public static final String PROPERTY = "o.hostOverride";

    @Override
    public Response intercept(Chain chain) throws IOException {
        final Request request = chain.request();
        final HttpUrl target = target();
        if (target == null) {
            return chain.proceed(request);
        }
        final HttpUrl url = request.url();
        return chain.proceed(request.newBuilder()
                .url(url.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build())
                .header("Host", url.host())
                .header("X-Forwarded-Proto", url.scheme())
                .build());
    }

    /**
     * The same rewrite for a URL string, for clients that are not OkHttp; the URL is returned as
     * it is when the property is unset.
     */
    public static String rewrite(String url) {
        final HttpUrl target = target();
        final HttpUrl parsed = url == null ? null : HttpUrl.parse(url);
        if (target == null || parsed == null) {
            return url;
        }
        return parsed.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build().toString();
    }

    private static HttpUrl target() {
        final String value = System.getProperty(PROPERTY);
        return value == null || value.isEmpty() ? null : HttpUrl.parse(value);
    }
}
