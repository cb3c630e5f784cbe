package com.google.android.exoplayer.extractor;

import android.media.MediaFormat;
import android.net.Uri;

import com.google.android.exoplayer.C;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.upstream.Allocator;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DataSpec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Stand-in for ExoPlayer r1's ExtractorSampleSource: loads the media from the data source into a
 * buffer of at most the requested size, and reads an MP4's duration (mvhd) and video size and
 * rotation (the first tkhd with a width) from it.
 */
public final class ExtractorSampleSource implements SampleSource {
    private final Uri uri;
    private final DataSource dataSource;
    private final Allocator allocator;
    private final int requestedBufferSize;
    private MediaFormat format;

    public ExtractorSampleSource(Uri uri, DataSource dataSource, Allocator allocator, int requestedBufferSize) {
        this.uri = uri;
        this.dataSource = dataSource;
        this.allocator = allocator;
        this.requestedBufferSize = requestedBufferSize;
    }

    @Override
    public void load() throws IOException {
        byte[] buffer = new byte[allocator.getIndividualAllocationLength()];
        ByteArrayOutputStream loaded = new ByteArrayOutputStream();
        dataSource.open(new DataSpec(uri, 0, C.LENGTH_UNBOUNDED, null));
        try {
            int read;
            // a read of nothing ends the load too: a cached source past its last block gives 0, where r1's extractor
            // stops at the last sample the container lists
            while (loaded.size() < requestedBufferSize
                    && (read = dataSource.read(buffer, 0, buffer.length)) != C.RESULT_END_OF_INPUT && read > 0) {
                loaded.write(buffer, 0, read);
            }
        } finally {
            dataSource.close();
        }
        format = parse(ByteBuffer.wrap(loaded.toByteArray()));
    }

    @Override
    public MediaFormat getFormat() {
        return format;
    }

    static MediaFormat parse(ByteBuffer b) {
        MediaFormat format = new MediaFormat();
        for (int i = 4; i + 8 <= b.limit(); i++) {
            int type = b.getInt(i);
            boolean v1 = b.get(i + 4) == 1;
            if (i + (v1 ? 100 : 88) > b.limit()) {
                continue;
            }
            if (type == 0x6d766864 && !format.containsKey(MediaFormat.KEY_DURATION)) { // mvhd
                long timescale = b.getInt(i + (v1 ? 24 : 16)) & 0xffffffffL;
                long duration = v1 ? b.getLong(i + 28) : b.getInt(i + 20) & 0xffffffffL;
                if (timescale > 0) {
                    format.setLong(MediaFormat.KEY_DURATION, duration * 1000000L / timescale);
                }
            } else if (type == 0x746b6864 && !format.containsKey(MediaFormat.KEY_WIDTH)) { // tkhd
                int matrix = i + (v1 ? 56 : 44);
                int width = b.getInt(matrix + 36) >> 16;
                if (width > 0) {
                    int degrees = (int) Math.round(Math.toDegrees(Math.atan2(b.getInt(matrix + 4), b.getInt(matrix))));
                    format.setInteger(MediaFormat.KEY_WIDTH, width);
                    format.setInteger(MediaFormat.KEY_HEIGHT, b.getInt(matrix + 40) >> 16);
                    format.setInteger(MediaFormat.KEY_ROTATION, (degrees + 360) % 360);
                }
            }
        }
        return format;
    }
}
