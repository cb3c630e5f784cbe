/*
 * Supplies a voice recording for upload as a compressed pipe source. Once the inherited caching
 * starts, run() compresses the source file into the cache file, and the compressor's callbacks
 * report progress and completion. Query parameters tag the upload as "ptt" with its duration and
 * language. The compressed and sourceDeleted flags feed only the error report sent when
 * compression fails.
 */
package ru.pelraro.woof.controller.upload.source;

import android.content.Context;

import com.cyrevia.ffmpeg.media.audio.AudioCompressor;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import ru.pelraro.util.ErrorReporter;
import ru.pelraro.woof.util.IoUtils;
import ru.pelraro.woof.util.Logger;

public final class AudioUploadSource extends CachingPipeSource implements AudioCompressor.CompressCallback {
    private String language;
    private boolean compressed;
    private boolean sourceDeleted;
    private int duration;

    public AudioUploadSource(Context context, File sourceFile, int duration, String language) {
        super(context, sourceFile);
        compressed = false;
        sourceDeleted = false;
        this.duration = duration;
        this.language = language;
    }

    @Override
    public final long getPostSize() {
        // Reports the size of the uncompressed source, not of the cache file being written.
        return sourceFile.length();
    }

    @Override
    public final String getName() {
        // Replaces the last three characters with "aac": "memo.m4a" gives "memo." plus "aac", i.e.
        // "memo.aac". A name shorter than three characters makes substring throw.
        return sourceFile.getName().substring(0, sourceFile.getName().length() - 3) + "aac";
    }

    @Override
    public final List<QueryParam> getQueryParams() {
        return Arrays.asList(new QueryParam("type", "ptt"),
                new QueryParam("duration", duration),
                new QueryParam("language", language));
    }

    @Override
    public final void onProgress(int progress) {
        setProgress(progress);
        Logger.log("AUDIO_COMPRESS: progress {}", progress);
    }

    @Override
    public final void onCompressInfo(String message) {
        Logger.log("AUDIO_COMPRESS: {}", message);
    }

    @Override
    public final void onCompleted() {
        Logger.log("AUDIO_COMPRESS: completed");
        compressed = true;
    }

    @Override
    public final boolean hasTrailer() {
        // Overrides the inherited true, so no trailer is read from the cache file for audio.
        return false;
    }

    @Override
    public final void setSourceFile(File sourceFile) throws IOException {
        if (cacheFile != null) {
            IoUtils.moveFile(cacheFile, sourceFile);
            if (this.sourceFile != null) {
                this.sourceFile.delete();
                sourceDeleted = true;
            }
        }
    }

    @Override
    public final void run() {
        try {
            Logger.log("Audio compress started");
            AudioCompressor compressor = new AudioCompressor();
            // Reads sourceFile and writes cacheFile, reporting back through this object's
            // callbacks.
            compressor.config(16000, 16000)
                    .path(sourceFile, cacheFile)
                    .callback(AudioUploadSource.this)
                    .compressAudio();
        } catch (AudioCompressor.AudioCompressException ace) {
            // On failure the source is marked broken and signalAll is called before the report is
            // built and sent.
            broken = true;
            signalAll();
            // The report records whether the source file still exists, whether onCompleted ran,
            // and whether setSourceFile deleted the source.
            String exceptionMessage = sourceFile != null ? "Source file canRead:" + sourceFile.exists()
                    + " onCompleteCalled:" + compressed
                    + " sourceDeleted:" + sourceDeleted
                    : "sourceFile is null";
            ErrorReporter.report(new IllegalStateException(exceptionMessage, ace));
        } finally {
            // Runs whether or not compression failed.
            markFinished();
        }
    }
}
