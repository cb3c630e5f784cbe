package com.google.android.exoplayer.upstream;

import android.content.Context;

import com.google.android.exoplayer.C;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for ExoPlayer r1's DefaultUriDataSource: reads file, content and http(s) URIs, from the
 * spec's position on, for the spec's length or to the end.
 */
public final class DefaultUriDataSource implements UriDataSource {
    private final Context context;
    private final String userAgent;
    private HttpURLConnection connection;
    private InputStream in;
    private long remaining;

    public DefaultUriDataSource(Context context, String userAgent) {
        this.context = context;
        this.userAgent = userAgent;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        String scheme = dataSpec.uri.getScheme();
        long skip = dataSpec.position;
        long available = C.LENGTH_UNBOUNDED;
        if (scheme == null || "file".equals(scheme)) {
            FileInputStream file = new FileInputStream(dataSpec.uri.getPath());
            in = file;
            available = file.getChannel().size() - skip;
        } else if ("content".equals(scheme)) {
            in = context.getContentResolver().openInputStream(dataSpec.uri);
        } else {
            connection = (HttpURLConnection) new URL(ru.pelraro.woof.controller.network.HostOverride.rewrite(dataSpec.uri.toString())).openConnection();
            connection.setRequestProperty("User-Agent", userAgent);
            if (skip != 0 || dataSpec.length != C.LENGTH_UNBOUNDED) {
                String end = dataSpec.length == C.LENGTH_UNBOUNDED ? "" : String.valueOf(skip + dataSpec.length - 1);
                connection.setRequestProperty("Range", "bytes=" + skip + "-" + end);
            }
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                close();
                throw new IOException("Response code: " + code);
            }
            in = connection.getInputStream();
            available = connection.getContentLength();
            if (code == HttpURLConnection.HTTP_PARTIAL) {
                skip = 0;
            } else if (available >= 0) {
                available -= skip;
            }
        }
        while (skip > 0) {
            long skipped = in.skip(skip);
            if (skipped <= 0) {
                throw new IOException("Cannot skip to " + dataSpec.position);
            }
            skip -= skipped;
        }
        remaining = dataSpec.length != C.LENGTH_UNBOUNDED ? dataSpec.length : available;
        return remaining;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        if (remaining == 0) {
            return C.RESULT_END_OF_INPUT;
        }
        int read = in.read(buffer, offset, remaining < 0 ? readLength : (int) Math.min(readLength, remaining));
        if (read == -1) {
            return C.RESULT_END_OF_INPUT;
        }
        if (remaining > 0) {
            remaining -= read;
        }
        return read;
    }

    @Override
    public void close() throws IOException {
        try {
            if (in != null) {
                in.close();
            }
        } finally {
            in = null;
            if (connection != null) {
                connection.disconnect();
                connection = null;
            }
        }
    }
}
