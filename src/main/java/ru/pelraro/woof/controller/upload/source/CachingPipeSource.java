/*
 * Subclasses fill a uniquely named file in the cache directory from run(). startCaching submits
 * run() the first time openStream or reopenStream is called, and the reader already holds a stream
 * on that file by then. close cancels the background job and deletes the file.
 */
package ru.pelraro.woof.controller.upload.source;

import android.content.Context;

import com.cyrevia.fileslib.upload.PipeSource;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import ru.pelraro.woof.util.IoUtils;

/** Pipe source that fills a cache file in the background and serves reads from it. */
public abstract class CachingPipeSource extends PipeSource implements Runnable {
    /**
     * One thread shared by every instance, so caching jobs from different sources run one at a
     * time, in submission order.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Context context;
    protected volatile File sourceFile;
    protected volatile File cacheFile;
    private FileInputStream fileStream;
    protected Future<?> future;

    public CachingPipeSource(Context context, File sourceFile) {
        super(sourceFile.length() * 2); // rough initial size estimate
        this.context = context;
        this.sourceFile = sourceFile;
    }

    @Override
    public final InputStream openStream() throws IOException {
        startCaching();
        // Returns a stream opened before the job was submitted, so reading can begin while the
        // cache file is still being written.
        return fileStream;
    }

    @Override
    public final void reopenStream() throws IOException {
        startCaching();
        fileStream.getChannel().position(0);
    }

    @Override
    public void close() throws IOException {
        super.close();
        IoUtils.closeQuietly(fileStream);
        if (future != null) {
            // Cancels with interruption and clears the future, so a later openStream would start a
            // new job.
            future.cancel(true);
            future = null;
        }
        if (cacheFile != null) {
            cacheFile.delete();
        }
    }

    @Override
    public final boolean isCompressed() {
        return true;
    }

    @Override
    public boolean hasTrailer() {
        return true;
    }

    @Override
    public final byte[] getTrailer() throws IOException
    {
        // Reads the first bytes of the cache file, at most 1024: a 300-byte file gives 300 bytes
        // and a 5000-byte file gives 1024. cacheFile is set only by startCaching, so openStream
        // must have run first.
        long fileLength = cacheFile.length();
        final byte[] block = new byte[1024 > fileLength ? (int) fileLength : 1024];
        DataInputStream dataInputStream = null;
        try {
            dataInputStream = new DataInputStream(new FileInputStream(cacheFile));
            dataInputStream.readFully(block);
        } finally {
            IoUtils.closeQuietly(dataInputStream);
        }
        return block;
    }

    private boolean startCaching() throws IOException {
        if (future == null) {
            // Picks the first unused name: for source clip.wav it tries _clip.wav, then
            // 1_clip.wav, 2_clip.wav and so on.
            int cacheNum = 0;
            do {
                String cachePrefix = cacheNum > 0 ? String.valueOf(cacheNum) : "";
                String cacheFileName = cachePrefix + "_" + sourceFile.getName();
                cacheFile = new File(context.getCacheDir(), cacheFileName);
                cacheNum++;
            } while (cacheFile.exists());
            cacheFile.createNewFile();
            fileStream = new FileInputStream(cacheFile);
            // The future also serves as the started flag; the boolean result tells whether this
            // call started the job.
            future = executor.submit(this);
            return true;
        } else {
            return false;
        }
    }
}
