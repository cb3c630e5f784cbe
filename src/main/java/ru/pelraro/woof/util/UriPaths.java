/*
 * Turns a content, document or file Uri into a filesystem path, or null when none is found.
 * Document Uris from the external-storage, downloads and media providers map to a path or a
 * MediaStore row. Other content Uris are queried directly, file Uris return their own path, and
 * every query reads the _data column through queryDataColumn.
 */
package ru.pelraro.woof.util;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import ru.pelraro.woof.settings.AppFeature;

public final class UriPaths {
    private static final Uri DOWNLOADS_URI;

    static {
        DOWNLOADS_URI = Uri.parse("content://downloads/public_downloads");
    }

    /**
     * Reads the data column of the first matching row. No row, a null cursor or any exception
     * gives null, and the cursor is closed in every case.
     */
    private static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String column = MediaStore.Images.Media.DATA;
        String[] projection = {column};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(columnIndex);
            }
        } catch (Exception e) {
            Logger.logError(AppFeature.MISC, "Error in getDataColumn: {}", e);
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        return null;
    }

    @TargetApi(19)
    public static String getPathFromUri(Context context, Uri uri) {
        String result = null;
        // Document Uris exist only from API 19, so older devices go straight to the scheme checks.
        if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(context, uri)) {
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                String docId = DocumentsContract.getDocumentId(uri);
                // Example: id "primary:DCIM/a.jpg" gives the external storage directory plus
                // "/DCIM/a.jpg"; ids on other volumes leave the result null.
                String[] split = docId.split(":");
                String type = split[0];
                if ("primary".equalsIgnoreCase(type)) {
                    result = Environment.getExternalStorageDirectory() + "/" + split[1];
                }

            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                String id = DocumentsContract.getDocumentId(uri);
                try {
                    // The document id is parsed as a numeric row id and appended to the public
                    // downloads Uri.
                    Uri contentUri = ContentUris.withAppendedId(
                            DOWNLOADS_URI, Long.valueOf(id));
                    result = queryDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    // A non-numeric document id leaves the result null.
                    Logger.logError(AppFeature.MISC, "Error in getPathFromUri: {}", e);
                }
            } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                String docId = DocumentsContract.getDocumentId(uri);
                String[] split = docId.split(":");
                Uri contentUri = null;
                // Example: "image:42" queries the images table for _id 42. A type other than
                // image, video or audio leaves contentUri null and skips the query.
                switch (split[0]) {
                    case "image":
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        break;
                    case "video":
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                        break;
                    case "audio":
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                        break;
                }

                final String selection = "_id=?";
                final String[] selectionArgs = new String[]{
                        split[1]
                };
                if (contentUri != null) {
                    result = queryDataColumn(context, contentUri, selection, selectionArgs);
                }
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            String columnData = queryDataColumn(context, uri, null, null);
            // result is still null at this point, so an empty column value also gives null.
            result = TextUtils.isEmpty(columnData) ? result : columnData;
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            // A file Uri already carries the path.
            result = uri.getPath();
        }

        return result;
    }
}
