/*
 * File and stream helpers: copying, moving and reading files, measuring and clearing directories,
 * finding storage locations, reading media duration and unpacking zip archives. copyFile builds on
 * copyStream, and closeQuietly closes streams in finally blocks while ignoring close errors. Two
 * per-thread values are shared: a date formatter and a character buffer that every
 * readFileToString on the same thread reuses.
 */
package ru.pelraro.woof.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import life.o.R;
import ru.pelraro.ui.thread.ReleaseUtils;
import ru.pelraro.util.ErrorReporter;
import ru.pelraro.util.MimeTypes;

public final class IoUtils {

    /**
     * SimpleDateFormat keeps mutable state, so each thread gets its own. The pattern gives
     * month_day_year_hour_minute_second.millis in 24-hour time with US digits, with no slashes or
     * colons.
     */
    private static final ThreadLocal<DateFormat> dateFormat = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {
            return new SimpleDateFormat("MM_dd_yyyy_HH_mm_ss.SSS", Locale.US);
        }
    };
    /**
     * A 2048-char buffer for each thread, reused across readAll calls on that thread so that a
     * read does not allocate a new one.
     */
    private static final ThreadLocal<char[]> charBuffer = new ThreadLocal<char[]>() {
        @Override
        protected char[] initialValue() {
            return new char[2048];
        }
    };

    public static void copyFile(File srcFile, File dstFile) throws IOException {
        FileInputStream src = new FileInputStream(srcFile);
        FileOutputStream dst = new FileOutputStream(dstFile);


        // Both streams are closed even when copying fails; close errors are ignored.
        try {
            copyStream(src, dst);
        } finally {
            closeQuietly(src);
            closeQuietly(dst);
        }
    }

    public static void moveFile(File srcFile, File dstFile) throws IOException {
        // A rename is tried first; when it fails, for example across file systems, the data is
        // copied and the source is deleted.
        if (srcFile.renameTo(dstFile)) {
            return;
        }

        copyFile(srcFile, dstFile);
        // If the source cannot be deleted, the copy is deleted too, and an IOException is thrown
        // in both branches, so a failed delete is always reported.
        if (!srcFile.delete()) {
            if (!dstFile.delete()) {
                throw new IOException("Unable to delete " + dstFile);
            } else {
                throw new IOException("Unable to delete " + srcFile);
            }
        }
    }


    /**
     * The input is wrapped for buffering, but neither stream is closed or flushed here; that stays
     * with the caller. Data moves in 8192-byte chunks until read returns -1.
     */
    public static void copyStream(InputStream is, OutputStream os) throws IOException {
        is = new BufferedInputStream(is);
        byte[] buffer = new byte[8192];
        int count;
        while ((count = is.read(buffer)) > 0) {
            os.write(buffer, 0, count);
        }
    }

    /**
     * Reads from the input stream into the buffer until the buffer is full or the stream ends.
     *
     * @param in     Input stream to read.
     * @param buffer Buffer to read data to.
     * @return Amount read bytes, if it less than buffer size then data fits in buffer.
     * @throws IOException
     */
    public static int readFully(InputStream in, byte[] buffer) throws IOException {
        int offset = 0;
        // Loops because one read may return fewer bytes than asked. Example: a 10-byte buffer and
        // a 4-byte stream read 4, then get -1, and the method returns 4.
        while (offset < buffer.length) {
            final int read = in.read(buffer, offset, buffer.length - offset);
            if (read == -1)
                break;
            offset += read;
        }
        return offset;
    }

    public static void closeQuietly(Closeable closeable) {
        // A null argument is ignored, so callers can pass streams that were never opened.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }

    public static long getDuration(String localPath) {
        // Stays 0 when the file has no duration or anything fails, including a non-numeric value
        // for Long.valueOf; failures are reported, not thrown. The value is in milliseconds.
        long duration = 0;
        FileInputStream input = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            input = new FileInputStream(localPath);
            retriever.setDataSource(input.getFD());
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

            if (!TextUtils.isEmpty(value)) {
                duration = Long.valueOf(value);
            }

        } catch (Exception e) {
            ErrorReporter.report(new IllegalStateException("Can't get file duration path: " + localPath, e));
        } finally {
            try {
                retriever.release();
            } catch (IOException ignored) {
                // nothing is left to free
            }
            closeQuietly(input);
        }
        return duration;
    }

    public static String formatDate(final Date date) {
        return dateFormat.get().format(date);
    }

    /**
     * The folder is chosen by MIME type, for example audio/mpeg goes to Music, and an empty or
     * unmatched type goes to Downloads. fileName follows the storage_folder string directly, so
     * any separator between them must come from that string.
     */
    public static File getDownloadFile(Context context, String mimeType, String fileName) {
        File appDir = getStorageDir(context);
        StringBuilder path = new StringBuilder();
        String fileDir;
        if (TextUtils.isEmpty(mimeType)) {
            fileDir = Environment.DIRECTORY_DOWNLOADS;
        } else {
            if (MimeTypes.isImage(mimeType)) {
                fileDir = Environment.DIRECTORY_PICTURES;
            } else if (MimeTypes.isVideo(mimeType)) {
                fileDir = Environment.DIRECTORY_MOVIES;
            } else if (mimeType.startsWith("audio/")) {
                fileDir = Environment.DIRECTORY_MUSIC;
            } else {
                fileDir = Environment.DIRECTORY_DOWNLOADS;
            }
        }
        path.append(fileDir).append('/').append(context.getString(R.string.storage_folder)).append(fileName);
        File result = new File(appDir, path.toString());
        if (result.exists()) {
            return result;
        }
        // An existing path is returned as is; otherwise mkdirs is tried, and the app's private
        // files directory is returned when it fails.
        return result.mkdirs() ? result : context.getFilesDir();
    }

    public static File getStorageDir(Context context) {
        // External storage is used only while it is mounted read-write; otherwise the app's
        // private files directory is used.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ?
                Environment.getExternalStorageDirectory() : context.getFilesDir();
    }

    public static File getNoBackupDir(Context context) {
        ReleaseUtils.assertNotUiThread();
        // The directory is created when missing, and the caller gets the same path whether or not
        // creation succeeded.
        File direcotry = getAppNoBackupDir(context);
        if (!direcotry.exists()) {
            direcotry.mkdirs();
        }
        return getAppNoBackupDir(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static File getAppNoBackupDir(Context context) {
        File rootDir;
        // getNoBackupFilesDir exists only from Lollipop on, so earlier devices get the no-backup
        // folder inside the regular files directory.
        if (DeviceUtils.isAtLeastLollipop()) {
            rootDir = context.getNoBackupFilesDir();
        } else {
            rootDir = context.getFilesDir();
        }
        return new File(rootDir, "no-backup");
    }

    public static boolean clearIfSizeExceeds(File dir, long limit) {
        // The limit is inclusive: with a limit of 1000, a directory holding exactly 1000 bytes is
        // cleared. The directory itself stays; only its contents go.
        if (dir.exists() && directorySize(dir) >= limit) {
            deleteContents(dir);
            return true;
        }
        return false;
    }

    public static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                // Children are emptied before their own delete, since a non-empty directory cannot
                // be deleted; individual failures are ignored.
                if (file.isDirectory()) {
                    deleteContents(file);
                }
                file.delete();
            }
        }
    }

    private static long directorySize(File dir) {
        long size = 0;
        File[] files = dir.listFiles();
        // listFiles gives null for a non-directory or on an I/O error, which counts as size 0;
        // only file lengths are added, and directories themselves add nothing.
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    size += file.length();
                } else {
                    size += directorySize(file);
                }
            }
        }
        return size;
    }

    /**
     * Read content of file as string. Parent directory of file MUST exist.
     * Does NOT handle encoding, uses default
     *
     * @param file File with origin content
     * @return string with origin content
     */
    public static String readFileToString(File file) throws IOException {
        FileReader reader = new FileReader(file);
        try {
            return readAll(reader);
        } finally {
            closeQuietly(reader);
        }
    }

    private static String readAll(Reader reader) throws IOException {
        char[] buffer = charBuffer.get();
        StringBuilder result = new StringBuilder();
        int readCount;
        do {
            readCount = reader.read(buffer);
            if (readCount != -1) {
                result.append(buffer, 0, readCount);
            }
        } while (readCount != -1);
        return result.toString();
    }

    /**
     * Write string to file. Parent directory MUST exist.
     * Does NOT handle encoding, uses default.
     *
     * @param file Target file
     * @param data String data to write, must NOT be null
     */
    public static void writeString(File file, String data) throws IOException {
        FileWriter writer = new FileWriter(file);
        try {
            writer.write(data);
        } finally {
            closeQuietly(writer);
        }
    }

    public static void deleteRecursively(File file) {
        // Unlike deleteContents, this deletes the given file or directory itself too; a plain file
        // is just deleted. Failures are ignored.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child);
                }
            }
        }
        file.delete();
    }

    public static void unzip(final File srcFile, File destFolder) throws IOException {
        destFolder.mkdirs();
        ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(new FileInputStream(srcFile)));
        try {
            ZipEntry ze;
            while ((ze = zipInputStream.getNextEntry()) != null) {
                File file = new File(destFolder, ze.getName());
                // Reject entries that would be written outside of the target folder
                String destPath = destFolder.getCanonicalPath();
                String filePath = file.getCanonicalPath();
                // The separator appended to the target path keeps a sibling folder from passing.
                // Example: with target /data/out, the entry ../outx/a resolves to /data/outx/a,
                // which starts with /data/out but not /data/out/, so it is rejected.
                if (!filePath.equals(destPath) && !filePath.startsWith(destPath + File.separator))
                    throw new IOException("Zip entry is outside of the target folder: " + ze.getName());
                // A directory entry needs itself to exist and a file entry needs its parent, since
                // an archive need not list a file's directories before the file.
                File dir = ze.isDirectory() ? file : file.getParentFile();

                if (!dir.isDirectory() && !dir.mkdirs())
                    throw new FileNotFoundException("Failed to ensure directory: " + dir.getAbsolutePath());

                if (!ze.isDirectory()) {
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    // The zip stream reports end of data at the end of the current entry, so only
                    // this entry's bytes are copied; sync forces them to disk before the next
                    // entry.
                    ViewUtils.copyStream(zipInputStream, fileOutputStream);
                    fileOutputStream.getFD().sync();
                    ViewUtils.closeQuietly(fileOutputStream);
                }
            }
        } finally {
            ViewUtils.closeQuietly(zipInputStream);
        }

    }
}
