package ru.pelraro.woof.media2;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.regex.Pattern;

import ru.pelraro.woof.util.IoUtils;

/**
 * Files of media items on disk, one directory per quality under the app cache. A key is the file
 * name inside the quality's directory: the item's file id, or (for an item without one yet) its
 * url, such as the local path of a pending upload.
 */
public class MediaStorage {

    private static final Pattern PLAIN_NAME = Pattern.compile("[A-Za-z0-9_-]{1,100}");

    public Context context;

    /**
     * The name as it is when it is a plain id, else a digest of it, so paths and urls make valid
     * file names.
     */
    public static String getKey(String name, ImageQuality quality) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        if (PLAIN_NAME.matcher(name).matches()) {
            return name;
        }
        try {
            final byte[] digest = MessageDigest.getInstance("SHA-1").digest(name.getBytes(Charset.forName("UTF-8")));
            final StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(String.format(Locale.US, "%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String buildKey(String name, ImageQuality quality) {
        return getKey(name, quality);
    }

    /**
     * Keyed by the item's file id; with useUrl an item without a file id falls back to its url.
     */
    public static String buildKey(MediaItem<?> item, ImageQuality quality, boolean useUrl) {
        String name = item.getTitle2();
        if (TextUtils.isEmpty(name) && useUrl) {
            name = item.media.url;
        }
        return getKey(name, quality);
    }

    final File getDir(ImageQuality quality) {
        final File dir = new File(new File(context.getCacheDir(), "media"), quality.name().toLowerCase(Locale.US));
        if (!dir.isDirectory() && !dir.mkdirs() && !dir.isDirectory()) {
            throw new IllegalStateException("Can't create " + dir);
        }
        return dir;
    }

    public File getFile(ImageQuality quality, String name) {
        return new File(getDir(quality), getKey(name, quality));
    }

    public boolean exists(MediaItem<?> item, ImageQuality quality) {
        final String key = buildKey(item, quality, true);
        return key != null && new File(getDir(quality), key).isFile();
    }

    /**
     * Null when the key is null or no file is stored under it.
     */
    public FileInputStream openStream(String key, ImageQuality quality) throws IOException {
        if (key == null) {
            return null;
        }
        final File file = new File(getDir(quality), key);
        return file.isFile() ? new FileInputStream(file) : null;
    }

    public void save(MediaItem<?> item, ImageQuality quality, ThumbnailWriters.StreamWriter writer) throws IOException {
        final String key = buildKey(item, quality, true);
        if (key == null) {
            throw new IOException("No key for " + item);
        }
        write(key, quality, writer);
    }

    /**
     * The content goes to a temporary file first, which replaces the stored one only when the
     * writer succeeded, so readers never see a partial file.
     */
    public void write(String key, ImageQuality quality, ThumbnailWriters.StreamWriter writer) throws IOException {
        final File dir = getDir(quality);
        final File tmp = File.createTempFile(key, ".tmp", dir);
        boolean written = false;
        final OutputStream out = new FileOutputStream(tmp);
        try {
            written = writer.write(out);
        } finally {
            IoUtils.closeQuietly(out);
            if (!written) {
                tmp.delete();
            }
        }
        if (!written) {
            throw new IOException("Writer failed for " + key);
        }
        moveFile(tmp, new File(dir, key));
    }

    /**
     * A preview stored under the local path of an upload is moved under the file id the server
     * gave it.
     */
    public void createThumbnail(String path, String fileId, ImageQuality quality) throws IOException {
        final File preview = getFile(quality, path);
        if (preview.isFile()) {
            moveFile(preview, getFile(quality, fileId));
        }
    }

    /**
     * Keeps an uploaded file as the original of its file id.
     */
    public void cacheFile(String fileId, File file) throws IOException {
        if (file != null && file.isFile()) {
            moveFile(file, getFile(ImageQuality.ORIGINAL, fileId));
        }
    }

    private static void moveFile(File from, File to) throws IOException {
        if (from.equals(to)) {
            return;
        }
        if (to.exists()) {
            to.delete();
        }
        if (!from.renameTo(to)) {
            final InputStream in = new FileInputStream(from);
            final OutputStream out = new FileOutputStream(to);
            try {
                IoUtils.copyStream(in, out);
            } finally {
                IoUtils.closeQuietly(in);
                IoUtils.closeQuietly(out);
            }
            from.delete();
        }
    }
}
