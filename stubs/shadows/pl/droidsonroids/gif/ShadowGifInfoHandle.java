package pl.droidsonroids.gif;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Test-scope stand-in for android-gif-drawable's native GIF decoder (libpl_droidsonroids_gif.so,
 * which Robolectric cannot load): the screen size, the frames and their delays are read from the
 * GIF; frames are not decoded, so the drawable's bitmap stays blank while it animates.
 */
@Implements(value = GifInfoHandle.class, isInAndroidSdk = false)
public class ShadowGifInfoHandle {
    private static final AtomicLong nextHandle = new AtomicLong(1);
    private static final Map<Long, Gif> gifs = new ConcurrentHashMap<>();

    private static final class Gif {
        final int width;
        final int height;
        final List<Integer> delays = new ArrayList<>();
        int frame = -1;

        Gif(int width, int height) {
            this.width = width;
            this.height = height;
        }

        int position() {
            int position = 0;
            for (int i = 0; i < frame; i++) {
                position += delays.get(i);
            }
            return position;
        }
    }

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static long openByteArray(byte[] bytes) throws GifIOException {
        return open(bytes);
    }

    @Implementation
    protected static long openFile(String path) throws GifIOException {
        try {
            return open(Files.readAllBytes(Paths.get(path)));
        } catch (IOException e) {
            throw new GifIOException(GifError.OPEN_FAILED.getErrorCode(), e.getMessage());
        }
    }

    /** GifDrawable(FileDescriptor) opens here: the file is read from offset on; the caller keeps the descriptor. */
    @Implementation
    protected static long openFileDescriptor(FileDescriptor fd, long offset, boolean closeOriginal) throws GifIOException {
        FileInputStream stream = new FileInputStream(fd);
        try {
            stream.getChannel().position(offset);
        } catch (IOException e) {
            throw new GifIOException(GifError.OPEN_FAILED.getErrorCode(), e.getMessage());
        }
        return openStream(stream);
    }

    @Implementation
    protected static long openStream(InputStream stream) throws GifIOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            for (int n; (n = stream.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
        } catch (IOException e) {
            throw new GifIOException(GifError.READ_FAILED.getErrorCode(), e.getMessage());
        }
        return open(bytes.toByteArray());
    }

    /** Walks the GIF's blocks: a graphic control extension gives the next frame's delay, an image descriptor is a frame. */
    private static long open(byte[] b) throws GifIOException {
        if (b.length < 13 || b[0] != 'G' || b[1] != 'I' || b[2] != 'F') {
            throw new GifIOException(GifError.NOT_GIF_FILE.getErrorCode(), null);
        }
        Gif gif = new Gif(u16(b, 6), u16(b, 8));
        int pos = 13 + table(b[10]);
        int delay = 0;
        try {
            while (b[pos] != 0x3B) {
                if (b[pos] == 0x21) {
                    if ((b[pos + 1] & 0xff) == 0xF9) {
                        delay = u16(b, pos + 4) * 10;
                    }
                    pos = skipSubBlocks(b, pos + 2);
                } else if (b[pos] == 0x2C) {
                    gif.delays.add(delay > 0 ? delay : 100);
                    delay = 0;
                    pos = skipSubBlocks(b, pos + 11 + table(b[pos + 9]));
                } else {
                    throw new GifIOException(GifError.WRONG_RECORD.getErrorCode(), null);
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            if (gif.delays.isEmpty()) {
                throw new GifIOException(GifError.EOF_TOO_SOON.getErrorCode(), null);
            }
        }
        if (gif.delays.isEmpty()) {
            throw new GifIOException(GifError.NO_FRAMES.getErrorCode(), null);
        }
        long handle = nextHandle.getAndIncrement();
        gifs.put(handle, gif);
        return handle;
    }

    private static int u16(byte[] b, int at) {
        return (b[at] & 0xff) | (b[at + 1] & 0xff) << 8;
    }

    private static int table(byte packed) {
        return (packed & 0x80) == 0 ? 0 : 3 << ((packed & 7) + 1);
    }

    private static int skipSubBlocks(byte[] b, int pos) {
        while (b[pos] != 0) {
            pos += (b[pos] & 0xff) + 1;
        }
        return pos + 1;
    }

    /** Shows the next frame (after the last, the first again) and returns how long it stays. */
    @Implementation
    protected static long renderFrame(long gifInfoPtr, Bitmap frameBuffer) {
        Gif gif = gifs.get(gifInfoPtr);
        gif.frame = (gif.frame + 1) % gif.delays.size();
        return gif.delays.get(gif.frame);
    }

    @Implementation
    protected static void free(long gifInfoPtr) {
        gifs.remove(gifInfoPtr);
    }

    @Implementation
    protected static boolean reset(long gifInfoPtr) {
        gifs.get(gifInfoPtr).frame = -1;
        return true;
    }

    @Implementation
    protected static int getWidth(long gifInfoPtr) {
        return gifs.get(gifInfoPtr).width;
    }

    @Implementation
    protected static int getHeight(long gifInfoPtr) {
        return gifs.get(gifInfoPtr).height;
    }

    @Implementation
    protected static int getNumberOfFrames(long gifInfoPtr) {
        return gifs.get(gifInfoPtr).delays.size();
    }

    @Implementation
    protected static int getDuration(long gifInfoPtr) {
        Gif gif = gifs.get(gifInfoPtr);
        int duration = 0;
        for (int delay : gif.delays) {
            duration += delay;
        }
        return duration;
    }

    @Implementation
    protected static int getCurrentPosition(long gifInfoPtr) {
        return gifs.get(gifInfoPtr).position();
    }

    @Implementation
    protected static int getCurrentFrameIndex(long gifInfoPtr) {
        return gifs.get(gifInfoPtr).frame;
    }
}
