package ru.pelraro.util;

import android.webkit.MimeTypeMap;

import java.util.Locale;

/**
 * MIME types of files, known from their names.
 */
public final class MimeTypes {
    private MimeTypes() {
    }

    /** The type of a file whose kind is unknown. */
    public static String defaultMimeType() {
        return "application/octet-stream";
    }

    /** The extension of a file name, path or URL (without query), or null when it has none. */
    public static String getExtension(String name) {
        if (name == null) {
            return null;
        }
        int end = name.length();
        int query = name.indexOf('?');
        if (query >= 0) {
            end = query;
        }
        int fragment = name.indexOf('#');
        if (fragment >= 0 && fragment < end) {
            end = fragment;
        }
        String fileName = name.substring(name.lastIndexOf('/', end - 1) + 1, end);
        int dot = fileName.lastIndexOf('.');
        return dot < 0 || dot == fileName.length() - 1 ? null : fileName.substring(dot + 1);
    }

    /** The type of a file by its extension, or null when the extension is unknown. */
    public static String getMimeType(String path) {
        String extension = getExtension(path);
        return extension == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
    }

    public static boolean isImage(String mimeType) {
        return mimeType != null && mimeType.startsWith("image/");
    }

    public static boolean isVideo(String mimeType) {
        return mimeType != null && mimeType.startsWith("video/");
    }

    public static boolean isAudio(String mimeType) {
        return mimeType != null && mimeType.startsWith("audio/");
    }

    public static boolean isGif(String mimeType) {
        return "image/gif".equals(mimeType);
    }
}
