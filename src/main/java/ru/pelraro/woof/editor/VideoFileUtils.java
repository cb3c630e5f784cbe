/*
 * Helpers for cached video files and string hashes. Videos live in an artistoVideo folder under
 * the app's no-backup directory, and each file name is built from a key and a cloud id.
 * prepareVideoDirectory creates the folder and asks IoUtils to clear it once it grows past the
 * size cap. The two hash helpers turn SHA-1 and MD5 digests into lowercase hex, and a single Gson
 * instance is shared by callers.
 */
package ru.pelraro.woof.editor;

import android.content.Context;

import com.google.gson.Gson;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import ru.pelraro.woof.util.IoUtils;

public final class VideoFileUtils {
    private static Gson gson = new Gson();

    public static Gson getGson() {
        return gson;
    }

    private static String videoDirectory(Context context) {
        // The directory name starts and ends with a slash, so the result can be joined directly
        // with a file name.
        return IoUtils.getNoBackupDir(context).getPath() + kVideoDirName;
    }

    public static String videoPath(Context context, String key, String cloudId ) {
        // E.g. key "a" and cloudId "b" give <no-backup dir>/artistoVideo/a_b.mp4; the same pair
        // always maps to the same file.
        return videoDirectory(context) + key + "_" + cloudId + ".mp4";
    }

    public static void prepareVideoDirectory(Context context) {
        final File videoDirectory = new File(videoDirectory(context));
        // The result of mkdirs is not checked; it returns false both when the folder already
        // exists and when creation fails.
        videoDirectory.mkdirs();
        // The cap is 40 * 1024 * 1024 = 41,943,040 bytes.
        IoUtils.clearIfSizeExceeds(videoDirectory, kMaxNoBackupSize);
    }

    /** Returns the lowercase hex SHA-1 digest of the data. */
    public static String sha1Hex(byte[] data) throws NoSuchAlgorithmException {
        // Throws NoSuchAlgorithmException to the caller if SHA-1 is not available, unlike md5Hex,
        // which catches the same exception.
        MessageDigest digest = MessageDigest.getInstance("SHA-1");
        digest.update(data, 0, data.length);

        byte[] hash = digest.digest();
        StringBuilder builder = new StringBuilder();
        for (byte hashByte : hash) {
            // high nibble first, then low nibble
            for (int i = (hashByte >>> 4) & 0x0F, j = 0; ; i = hashByte & 0x0F, j++) {
                if (0 <= i && i <= 9) {
                    builder.append((char) ('0' + i));
                } else {
                    // Values 10 to 15 map to 'a' to 'f'.
                    builder.append((char) ('a' + (i - 10)));
                }
                if (j > 0) {
                    break;
                }
            }
        }
        // SHA-1 has 20 bytes, so the result always has 40 characters.
        return builder.toString();
    }

    private static final long kMaxNoBackupSize = 40 * 1024 * 1024;

    private static final String kVideoDirName = "/artistoVideo/";

    public static String md5Hex(String s) {
        // Stays "" if MD5 is not available; the stack trace is printed and no exception reaches
        // the caller.
        String result = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(s.getBytes());
            final byte[] bytes = md.digest();

            final StringBuilder sb = new StringBuilder();
            for (final byte b : bytes) {
                // & 0xFF turns a negative byte into 0 to 255 before conversion, e.g. (byte) -1
                // gives "ff" instead of a sign-extended value.
                String hex = Integer.toHexString(b & 0xFF);
                // Pads one-digit values, e.g. 0x0A gives "a" and becomes "0a", so every byte takes
                // two characters and the result has 32.
                while (hex.length() < 2) {
                    hex = "0" + hex;
                }
                sb.append(hex);
            }
            result = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }
}
