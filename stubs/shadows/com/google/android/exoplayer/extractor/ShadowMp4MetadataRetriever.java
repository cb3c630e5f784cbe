package com.google.android.exoplayer.extractor;

import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Test-scope stand-in for the platform's media metadata reader, which Robolectric does not have:
 * a file given by path or descriptor answers the video size and the duration that its MP4 boxes
 * hold (the first tkhd with a width, the mvhd), read as the stand-in player reads them.
 */
@Implements(MediaMetadataRetriever.class)
public class ShadowMp4MetadataRetriever extends ShadowMediaMetadataRetriever {
    @Implementation
    @Override
    protected void setDataSource(String path) {
        try {
            answer(DataSource.toDataSource(path), Files.readAllBytes(Paths.get(path)));
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        super.setDataSource(path);
    }

    /** A file given by its open descriptor (as IoUtils.getDuration gives it), read from where it stands. */
    @Implementation
    @Override
    protected void setDataSource(FileDescriptor fd, long offset, long length) {
        try {
            answer(DataSource.toDataSource(fd, offset, length), new FileInputStream(fd).readAllBytes());  // not closed: the caller's
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        super.setDataSource(fd, offset, length);
    }

    private static void answer(DataSource source, byte[] mp4) {
        MediaFormat format = ExtractorSampleSource.parse(ByteBuffer.wrap(mp4));
        if (format.containsKey(MediaFormat.KEY_WIDTH)) {
            addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(format.getInteger(MediaFormat.KEY_WIDTH)));
            addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(format.getInteger(MediaFormat.KEY_HEIGHT)));
        }
        if (format.containsKey(MediaFormat.KEY_DURATION)) {
            addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(format.getLong(MediaFormat.KEY_DURATION) / 1000));
        }
    }
}
