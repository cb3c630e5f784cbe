/*
 * Serves an upload from a video that a native encoder process is re-encoding on the fly into a
 * cache file. The first read, reset or getPostSize call starts the encoder on a shared background
 * thread and blocks until it reports the video info. Reads then take bytes from the cache file as
 * the encoder's byte count grows, waiting on a common lock. Failure or a 10-second stall becomes a
 * broken-pipe error. close cleans up the encoder and deletes the cache, and setSourceFile or
 * setTargetFile hand the finished file on.
 */
package ru.pelraro.woof.controller.upload.source;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.cyrevia.ffmpeg.media.video.NativeLibInstaller;
import com.cyrevia.ffmpeg.media.video.VideoCompressor;
import com.cyrevia.ffmpeg.media.video.YuvConverter;
import com.cyrevia.fileslib.upload.PipeSource;
import com.cyrevia.fileslib.upload.UploadSource;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import ru.pelraro.debug.AppSettings;
import ru.pelraro.woof.dao.MediaUploadInfo;
import ru.pelraro.woof.settings.AppFeature;
import ru.pelraro.woof.util.IoUtils;
import ru.pelraro.woof.util.Logger;

public final class VideoCompressStream extends UploadSource {
    private static final long waitTimeoutMillis = TimeUnit.SECONDS.toMillis(10);
    private static final long waitTimeoutNanos = TimeUnit.SECONDS.toNanos(10);
    /**
     * One thread serves all instances, so encodes run one at a time; a second stream's
     * ensureStarted blocks until its task gets the thread after the earlier encode ends.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Guards progress, bytesAvailable, failed, writeFinished and the encoder setup, and is the
     * monitor that readers wait on for new bytes.
     */
    final Object lock = new Object();
    /**
     * Released either when the encoder reports video info or when the task ends, so ensureStarted
     * is released even if no video info ever arrives.
     */
    final CountDownLatch readyLatch = new CountDownLatch(1);
    private final Context context;
    private final File sourceFile;
    private final long estimatedSize;
    private final int audioBitrate;
    long estimatedProgressSize;
    private float ratio = 1.0f;
    private int startOffset = 0;
    private File cacheFile;
    private Future<?> future;
    private volatile VideoCompressor compressor;
    private String previewPath;

    private RandomAccessFile cacheAccess;

    int progress;

    int bytesAvailable = 0;
    private boolean failed;
    private boolean writeFinished;

    public VideoCompressStream(final Context context, final File file, final MediaUploadInfo mediaInfo) {
        this.context = context;
        sourceFile = file;
        estimatedProgressSize = 0;
        // Size reported before any encoding is twice the source length: a 10 MB source gives 20
        // MB.
        estimatedSize = file.length() * 2;
        previewPath = mediaInfo.thumbnailPath;
        // Float division: 1920x1080 gives about 1.7778, later passed to the encoder as the integer
        // 1777777.
        ratio = (float) mediaInfo.width / mediaInfo.height;
        // Encrypted media gets an audio bitrate of 32000; all other media get 0.
        audioBitrate = (mediaInfo.isEncrypted) ? (32 * 1000) : 0;
    }

    @Override
    public final long getSize() {
        return estimatedSize;
    }

    @Override
    public final long getPostSize() throws IOException {
        // Blocks until the encoder reports video info, which sets estimatedProgressSize; if the
        // encode fails first, the value stays 0.
        ensureStarted();
        return estimatedProgressSize;
    }

    @Override
    public final int getBufferSize() {
        synchronized (lock) {
            return progress;
        }
    }

    @Override
    public final String getName() {
        return sourceFile.getName();
    }

    @Override
    public final UploadSource getOriginal() {
        return new FileUploadSource(sourceFile);
    }

    @Override
    public final int read(final byte[] buffer, final int offset, final int length) throws IOException {
        ensureStarted();
        // Returns -1 at end of stream, and Math.min(-1, length) keeps -1 for any non-negative
        // length. Otherwise, 2000 ready bytes and a length of 4096 read at most 2000.
        final int canReadBytes = awaitAvailableBytes();
        final int readBytes = Math.min(canReadBytes, length);
        return (readBytes != -1) ? cacheAccess.read(buffer, offset, readBytes) : -1;
    }

    @Override
    public final int read() throws IOException {
        ensureStarted();
        final int ret = awaitAvailableBytes();
        return (ret != -1) ? cacheAccess.read() : -1;
    }

    // returns -1 if the stream is completed, throws if it failed, otherwise the number of bytes that can be read
    private int awaitAvailableBytes() throws IOException {
        synchronized (lock) {
            while (!failed) {
                // bytesAvailable is the encoder's running byte count and the file pointer is how
                // far readers have got: 5000 written and 3000 read leaves 2000.
                final int available = (int) (bytesAvailable - cacheAccess.getFilePointer());
                if (available > 0) {
                    return available;
                } else if (writeFinished) {
                    return -1;
                }

                try {
                    final long startTimeNs = System.nanoTime();
                    // wait releases the lock, so the encoder's onBytes and onCompressionFinished
                    // can update state and notify.
                    lock.wait(waitTimeoutMillis);
                    // Elapsed time comes from nanoTime, so wall-clock changes do not affect it. A
                    // full 10 seconds without a notify counts as a stall: the encoder is cleaned
                    // up, its task is interrupted and the stream is marked failed, so the loop
                    // exits with an IOException.
                    if (System.nanoTime() - startTimeNs >= waitTimeoutNanos) {
                        compressor.cleanup();
                        future.cancel(true);
                        failed = true;
                    }
                } catch (final InterruptedException e) {
                    throw new InterruptedIOException("Interrupted while reading");
                }
            }
            // A broken pipe asks the upload to send the original file instead.
            throw new PipeSource.BrokenPipeException();
        }
    }

    /**
     * Runs from the encoder task's finally block after success or failure; on failure the failed
     * flag is already set, so waiting readers throw instead of seeing end of stream.
     */
    private void onCompressionFinished() {
        synchronized (lock) {
            try {
                // Uses the file's final length, so bytes written after the last onBytes report can
                // still be read.
                bytesAvailable = (int) cacheAccess.length();
                writeFinished = true;
                lock.notifyAll();
            } catch (final IOException e) {
                Logger.logError(AppFeature.MISC, e.getMessage(), e);
            }
        }
    }

    private boolean ensureStarted() throws IOException {
        synchronized (lock) {
            // Only the first call does the setup; later calls skip to the latch, which stays open
            // once released.
            if (future != null) {
                return true;
            }

            int trial = 0;
            // Picks an unused cache name: for video.mp4 it tries _video.mp4, then 1_video.mp4,
            // 2_video.mp4 and so on, until createNewFile creates one.
            do {
                String sourceName = "";
                if (trial > 0) {
                    sourceName += String.valueOf(trial);
                }
                sourceName += "_" + sourceFile.getName();
                cacheFile = new File(context.getCacheDir(), sourceName);
                trial++;
            } while (!cacheFile.createNewFile());

            // Opened read-only, because the encoder process writes the file by path while this
            // handle serves reads.
            cacheAccess = new RandomAccessFile(cacheFile, "r");

            future = executor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        synchronized (lock) {
                            // close nulls cacheFile, so a task that starts after close returns
                            // here without launching the encoder.
                            if (cacheFile == null) {
                                return;
                            }
                            final VideoCompressor c = new VideoCompressor(context);
                            c.audioBitrate = audioBitrate;
                            // Video bitrate is fixed at 1572864 and the maximum dimension at 960;
                            // the same 1024*1536 factor drives the size estimate in onVideoInfo.
                            c.videoBitrate = 1024 * 1536;
                            c.maxDimension = 960;
                            c.in = sourceFile;
                            c.out = cacheFile;
                            c.aspectRatio = ratio;
                            c.startOffset = startOffset;
                            c.listener = new VideoCompressor.ProgressListener() {
                                @Override
                                public void onVideoInfo(final int sizeOfFragment, final double sourceDuration) {
                                    // A fragment size of 10 over a duration of 20 gives
                                    // 1572864*0.5/5, truncated to 157286.
                                    estimatedProgressSize = (long) (1024.0f * 1536.0f * ((float) sizeOfFragment / (float) sourceDuration) / 5.0f);
                                    readyLatch.countDown();
                                }

                                @Override
                                public void onProgress(final int progr) {
                                    synchronized (lock) {
                                        progress = progr;
                                    }
                                }

                                @Override
                                public void onBytes(final int numBytes) {
                                    synchronized (lock) {
                                        // Replaces the count rather than adding to it, since
                                        // readers compare it with their file position.
                                        bytesAvailable = numBytes;
                                        lock.notifyAll();
                                    }
                                }
                            };
                            compressor = c;
                            if (!TextUtils.isEmpty(previewPath)) {
                                compressor.previewImage = new File(previewPath);
                            }

                            // launch the native encoder binary with the compression parameters
                            compressor.yuvConverter = new YuvConverter(compressor.previewImage);
                            // The result decides whether the converted preview's path is passed as
                            // the last argument.
                            final boolean hasPreview = compressor.yuvConverter.convert();
                            final NativeLibInstaller installer = new NativeLibInstaller(compressor.appContext);
                            final int aspect = (int) (compressor.aspectRatio * 1e6f);
                            final ProcessBuilder builder = new ProcessBuilder(installer.executablePath,
                                    String.valueOf(compressor.audioBitrate), String.valueOf(compressor.videoBitrate),
                                    String.valueOf(compressor.maxDimension), String.valueOf(aspect),
                                    String.valueOf(compressor.startOffset), compressor.in.getAbsolutePath(),
                                    compressor.out.getAbsolutePath(),
                                    hasPreview ? compressor.yuvConverter.outputPath : "");
                            builder.environment().put("LD_LIBRARY_PATH", installer.executableDir);
                            compressor.process = builder.start();
                        }

                        // Runs outside the lock, so the progress and byte callbacks and waiting
                        // readers can take it while the encoder runs.
                        compressor.readProcessOutput();
                    } catch (final IOException | VideoCompressor.VideoCompressException e) {
                        synchronized (lock) {
                            failed = true;
                        }
                    } finally {
                        // Both run on every exit path, so readers and ensureStarted are released
                        // even when the encoder fails or the task returns early.
                        onCompressionFinished();
                        readyLatch.countDown();
                    }
                }
            });
        }

        try {
            // Awaited outside the lock, because the task needs the lock to launch the encoder and
            // holding it here would deadlock.
            readyLatch.await();
        } catch (final InterruptedException e) {
            throw new InterruptedIOException();
        }
        return true;
    }

    @Override
    public final void reset() throws IOException {
        ensureStarted();
        cacheAccess.seek(0);
    }

    @Override
    public final byte[] getTrailer() throws IOException {
        // Needs cacheAccess from ensureStarted. Returns the first 1024 bytes of the encoded file
        // and restores the read position; readFully throws EOFException if fewer than 1024 bytes
        // exist.
        final byte[] bytes = new byte[1024];
        final long pos = cacheAccess.getFilePointer();
        cacheAccess.seek(0);
        cacheAccess.readFully(bytes);
        cacheAccess.seek(pos);
        return bytes;
    }

    @Override
    public final boolean isCompressed() {
        return true;
    }

    @Override
    public final boolean hasTrailer() {
        return true;
    }

    @Override
    public final void close() throws IOException {
        super.close();
        IoUtils.closeQuietly(cacheAccess);
        synchronized (lock) {
            if (compressor != null && compressor.process != null) {
                compressor.cleanup();
            }
        }
        if (future != null) {
            // Interrupts the encoder task if it is running, or keeps it from starting if it is
            // still queued.
            future.cancel(true);
            future = null;
        }
        if (cacheFile != null) {
            cacheFile.delete();
            cacheFile = null;
        }
    }

    @Override
    public final void setSourceFile(final File src) throws IOException {
        if (cacheFile != null) {
            IoUtils.moveFile(cacheFile, src);

            if (sourceFile != null) {
                // With strict mode on, the original video and its preview go to the debug folder,
                // with ':' in the name replaced by '_', instead of being deleted.
                if (AppSettings.getInstance().strictModeEnabled) {
                    File debugDir = new File(Environment.getExternalStorageDirectory(), "o-logs/debug_video");
                    if (!debugDir.exists()) {
                        debugDir.mkdirs();
                    }
                    File debugVideo = new File(debugDir, sourceFile.getName().replace(":", "_"));
                    IoUtils.moveFile(sourceFile, debugVideo);

                    if (previewPath != null) {
                        File debugImage = new File(debugDir, sourceFile.getName().replace(":", "_") + ".png");
                        IoUtils.moveFile(new File(previewPath), debugImage);
                    }
                    cleanupDebugVideos();
                } else {
                    sourceFile.delete();
                }
            }
        }
    }

    @Override
    public final void setTargetFile(final File outputFile) throws IOException {
        if (cacheFile != null) {
            // Copies rather than moves, so the cache file stays in place for close to delete.
            IoUtils.copyFile(cacheFile, outputFile);
        }
    }

    private static void cleanupDebugVideos() {
        File debugDir = new File(Environment.getExternalStorageDirectory(), "o-logs/debug_video");
        if (debugDir.exists()) {
            File[] children = debugDir.listFiles();
            if (children != null && children.length != 0) {
                for (File f : children) {
                    // Deletes entries last modified more than 72 hours ago: a file written 73
                    // hours back is removed.
                    if (f.lastModified() < (System.currentTimeMillis() - TimeUnit.HOURS.toMillis(72))) {
                        f.delete();
                    }
                }
            }
        }
    }
}
